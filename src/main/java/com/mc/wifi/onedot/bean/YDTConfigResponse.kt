package com.mc.wifi.onedot.bean

/**
 * The config server's answer: code 200 with the config in data, another code (and no data) when
 * the key is unknown.
 */
class YDTConfigResponse {
    var code: Int = 0
    var data: YDTConfigBean? = null
}
