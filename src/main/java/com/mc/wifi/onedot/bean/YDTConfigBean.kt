package com.mc.wifi.onedot.bean

/**
 * One config: its value as text and its status (1 = in force).
 */
class YDTConfigBean {
    var configValue: String? = null
    var status: Int = 0
}
