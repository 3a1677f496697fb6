package com.mc.wifi.onedot.bean

/**
 * The version details that the "version_message_info" config carries as a JSON string in its
 * configValue.
 */
class YDTUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean = false
}
