package com.mc.wifi.onedot.bean

/**
 * Body of the config server's lookup: which app and channel asks, and the config key it wants.
 */
class YDTUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
