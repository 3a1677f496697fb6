package com.mc.wifi.onedot.ui.rc

import java.util.Calendar
import java.util.Date

object DateUtils {
    private val weeks = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /** The weekday of year-month(1-12)-day as "周一".."周日". */
    fun getWeek(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, day)
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /** "y-m-d h:m" (spaces between the parts do not matter) as a Date. */
    private fun parse(time: String): Date {
        val parts = time.trim().split(Regex("[^0-9]+")).map { it.toInt() }
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(parts[0], parts[1] - 1, parts[2], parts[3], parts[4])
        return calendar.time
    }

    /** The start of the current minute: the times compared here have no seconds. */
    private fun now(): Date {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /** The time "y-m-d h:m" moved by [seconds] (negative moves it earlier). */
    fun addTime(time: String, seconds: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = parse(time)
        calendar.add(Calendar.SECOND, seconds)
        return calendar.time
    }

    /** Calendar days from [date1] to [date2] (negative when date2 is earlier). */
    fun differentDays(date1: Date, date2: Date): Int {
        val c1 = Calendar.getInstance()
        c1.time = date1
        val c2 = Calendar.getInstance()
        c2.time = date2
        val d1 = Calendar.getInstance()
        d1.clear()
        d1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), 12, 0)
        val d2 = Calendar.getInstance()
        d2.clear()
        d2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH), 12, 0)
        return Math.round((d2.timeInMillis - d1.timeInMillis) / (24 * 3600 * 1000.0)).toInt()
    }

    /** [time1] is strictly before [time2]. */
    fun isBefore(time1: String, time2: String): Boolean = parse(time1).before(parse(time2))

    /** [time1] is before or the same as [time2]. */
    fun isBeforeAndEqual(time1: String, time2: String): Boolean = !parse(time1).after(parse(time2))

    /** [time] is now or later. */
    fun isAfterAndEqual(time: String): Boolean = !parse(time).before(now())

    /** Now is before or at [time]. */
    fun isBeforeAndEqual(time: String): Boolean = !now().after(parse(time))
}
