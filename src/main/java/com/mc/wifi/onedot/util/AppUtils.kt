/*
 * Reads the installed package's versionName through the application context.
 */
package com.mc.wifi.onedot.util

import com.mc.wifi.onedot.app.YDTMyApplication

object AppUtils {
    /** The package's versionName from the manifest. */
    fun getAppVersionName(): String {
        val context = YDTMyApplication.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
