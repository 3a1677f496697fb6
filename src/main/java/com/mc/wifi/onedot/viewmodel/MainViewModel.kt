/*
 * A ViewModel that only holds the SessionRepository it is given.
 */
package com.mc.wifi.onedot.viewmodel

import androidx.lifecycle.ViewModel
import app.data.SessionRepository

class MainViewModel(val sessionRepository: SessionRepository) : ViewModel()
