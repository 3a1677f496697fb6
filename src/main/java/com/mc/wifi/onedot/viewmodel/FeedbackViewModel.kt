/*
 * A ViewModel that only holds the FeedbackRepository it is given.
 */
package com.mc.wifi.onedot.viewmodel

import androidx.lifecycle.ViewModel
import app.data.FeedbackRepository

class FeedbackViewModel(val feedbackRepository: FeedbackRepository) : ViewModel()
