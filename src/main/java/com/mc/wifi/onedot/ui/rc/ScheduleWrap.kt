/*
 * Carries a message and a schedule id. Instances are made only through getInstance, because the
 * constructor is private.
 */
package com.mc.wifi.onedot.ui.rc

/**
 * EventBus message about one schedule.
 */
class ScheduleWrap private constructor(val message: String, val schedule_id: Int) {
    companion object {
        fun getInstance(message: String, scheduleId: Int): ScheduleWrap {
            return ScheduleWrap(message, scheduleId)
        }
    }
}
