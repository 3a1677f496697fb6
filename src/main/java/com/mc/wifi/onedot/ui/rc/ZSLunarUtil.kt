/*
 * Converts a Gregorian date through ICU's ChineseCalendar. The tables hold the lunar month names
 * and the tens and units characters that dayName joins into a day name.
 */
package com.mc.wifi.onedot.ui.rc

import android.icu.util.ChineseCalendar
import java.util.Calendar

object ZSLunarUtil {
    private val monthNames =
        arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val tens = arrayOf("初", "十", "廿", "三")
    private val units = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    /**
     * The solar date year-month(1-12)-day as [lunar month name, lunar day name], e.g. 2024-2-10 ->
     * ["正月", "初一"]; a leap month is "闰" + its month's name.
     */
    fun solarToLunar(year: Int, month: Int, day: Int): Array<String> {
        val solar = Calendar.getInstance()
        solar.clear()
        // Noon of the local day is the moment that ChineseCalendar converts.
        solar.set(year, month - 1, day, 12, 0)
        val lunar = ChineseCalendar()
        lunar.timeInMillis = solar.timeInMillis
        // ChineseCalendar.MONTH starts at 0, so it indexes monthNames directly: 0 gives "正月".
        val lunarMonth = lunar.get(ChineseCalendar.MONTH)
        val leap = if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        return arrayOf(leap + monthNames[lunarMonth], dayName(lunar.get(ChineseCalendar.DAY_OF_MONTH)))
    }

    private fun dayName(day: Int): String = when (day) {
        10 -> "初十"
        20 -> "二十"
        30 -> "三十"
        else -> tens[day / 10] + units[day % 10 - 1]
    }
}
