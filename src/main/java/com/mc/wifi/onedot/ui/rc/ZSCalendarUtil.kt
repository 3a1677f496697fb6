/*
 * Reads the device's current date in the default time zone, with the month moved from Calendar's
 * 0-11 to 1-12.
 */
package com.mc.wifi.onedot.ui.rc

import java.util.Calendar

object ZSCalendarUtil {
    /** Today as [year, month (1-12), day]. */
    fun getCurrentDate(): IntArray {
        val calendar = Calendar.getInstance()
        return intArrayOf(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }
}
