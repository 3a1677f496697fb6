/*
 * Handles alarm broadcasts that carry a schedule_id extra. It looks up that schedule and posts a
 * "Schedule_remind" event with the id on the default EventBus. Nothing is posted if the schedule
 * is not found, if its only reminder has type 1, or if iSign is true.
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import org.greenrobot.eventbus.EventBus

class AlarmReceiver : BroadcastReceiver() {
    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {
        Log.e("AlarmReceiver" ,"---------------------")
        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("schedule_id")) {
            Log.e("AlarmReceiver" ,"SCHEDULE_ID")
            // The key was checked above, so the -1 default applies only if the extra is not an
            // Int.
            val scheduleId = intent.getIntExtra("schedule_id", -1)
            val schedule = ScheduleUtils.getScheduleWithId(scheduleId)
            schedule?.let {
                // A list with exactly one reminder of type 1 ends the handling here. Longer lists
                // still go on to the iSign check.
                if (it.remindList != null && it.remindList!!.size == 1 && it.remindList!![0].type == 1) {
                    return
                }
                if (it.iSign) {
                    return
                } else {
                    EventBus.getDefault()
                        .post(ScheduleWrap.getInstance("Schedule_remind", scheduleId))
                }
            }
        }
    }
}
