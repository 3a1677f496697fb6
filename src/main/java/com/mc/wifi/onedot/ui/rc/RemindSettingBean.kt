/*
 * Serializable holder for reminder type, data and customType, defaulting 2, 0, 0.
 */
package com.mc.wifi.onedot.ui.rc

import java.io.Serializable

class RemindSettingBean(var type: Int = 2, var data: Int = 0, var customType: Int = 0) : Serializable
