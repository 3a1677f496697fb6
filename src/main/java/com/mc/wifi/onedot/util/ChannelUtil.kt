/*
 * Reads the channel from the application's manifest meta-data. It returns null when there is no
 * meta-data bundle or no such key.
 */
package com.mc.wifi.onedot.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The distribution channel: the manifest's meta-data UMENG_CHANNEL. */
    fun getChannel(context: Context): String? {
        val info = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL")
    }
}
