/*
 * Serializable category tile: id, top drawable resource, label and check flag.
 */
package com.mc.wifi.onedot.ui.rc

import com.mc.wifi.onedot.R
import java.io.Serializable

class CategorySettingBean(
    var id: Int = 0,
    var imageString: Int = R.drawable.icon_rc_add,
    var data: String = "自定义",
    var isChecked: Boolean = false,
) : Serializable
