/*
 * Pairs a date string with a mutable list of schedules for that date.
 */
package com.mc.wifi.onedot.ui.rc

data class TempSchedule(
    var date: String,
    var tempScheduleBeanList: MutableList<Schedule>
) {
    override fun toString(): String {
        return "TempSchedule(date='$date', tempScheduleBeanList=$tempScheduleBeanList)"
    }
}
