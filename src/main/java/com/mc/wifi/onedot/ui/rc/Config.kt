/*
 * Computes when a schedule's next reminder or repeat should fire and registers it as a system
 * alarm clock; it also holds shared weekday bits, time-unit sizes, preference keys and
 * notification ids. scheduleNextSchedule reads the current time, first looks for a reminder still
 * ahead of the schedule's begin time, and otherwise finds the next repeat day. Either way it calls
 * setupScheduleClock with a delay in seconds, which pairs a broadcast to AlarmReceiver for that
 * schedule with an intent that opens the alarm tab. The schedule id counter is kept in MMKV, so
 * its value outlives the process.
 */
package com.mc.wifi.onedot.ui.rc

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.AlarmManagerCompat

import com.mc.wifi.onedot.app.YDTMyApplication
import com.mc.wifi.onedot.ui.MainActivity
import com.mc.wifi.onedot.util.MmkvUtil

import java.util.Calendar
import java.util.Date

import kotlin.math.pow

object Config {
    // Days of week
    const val MONDAY_BIT = 0x1
    const val TUESDAY_BIT = 0x2
    const val WEDNESDAY_BIT = 0x4
    const val THURSDAY_BIT = 0x8
    const val FRIDAY_BIT = 0x10
    const val SATURDAY_BIT = 0x20
    const val SUNDAY_BIT = 0x40
    const val EVERYDAY_BIT = 0x7F
    const val TODAY_BIT = -1
    const val TOMORROW_BIT = -2
    /**
     * Index i holds 2^i, the same value the weekly loop in scheduleNextSchedule builds with pow,
     * and lines up with weekDays (index 0 = Monday).
     */
    val dayBits = arrayListOf<Int>(0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40)
    val weekDays: ArrayList<String> =
        arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * Months are taken as 30 days and years as 365 days, so these are fixed spans rather than
     * calendar lengths.
     */
    const val YEAR_SECONDS = 365 * 24 * 3600
    const val MONTH_SECONDS = 30 * 24 * 3600
    const val WEEK_SECONDS = 7 * 24 * 3600
    const val DAY_SECONDS = 24 * 3600
    const val HOUR_SECONDS = 3600
    const val MINUTE_SECONDS = 60

    const val YEAR_MINUTES = 365 * 24 * 60
    const val MONTH_MINUTES = 30 * 24 * 60
    const val WEEK_MINUTES = 7 * 24 * 60
    const val DAY_MINUTES = 24 * 60
    const val HOUR_MINUTES = 60

    // Preferences
    const val ALARM_ID = "alarm_id"
    const val SCHEDULE_ID = "schedule_id"
    const val BIRTHDAY_ID = "birthday_id"
    const val COMMEMORATION_DAY_ID = "commemoration_day_id"
    const val BIRTHDAY_STATE = "birthday_state"
    const val COMMEMORATION_DAY_STATE = "commemoration_day_state"

    const val ALARM_NOTIF_ID = 9998
    const val TIMER_NOTIF_ID = 9999
    const val TIMER_RUNNING_NOTIF_ID = 10000
    const val OPEN_ALARMS_TAB_INTENT_ID = 9996

    const val TAB_ALARM = 1
    const val TAB_TIMER = 4
    const val OPEN_TAB = "open_tab"

    // 生成一个新的日程固有对象
    fun createNewSchedule(): Schedule {
        // The returned array is read as year, month, day and copied into the begin date; all other
        // time fields, ids and strings start at zero or empty.
        val currentDate: IntArray = ZSCalendarUtil.getCurrentDate()
        val year: Int = currentDate[0]
        val month: Int = currentDate[1]
        val day: Int = currentDate[2]
        val remindSettingList = ArrayList<RemindSettingBean>()
        val schedule = Schedule(
            "",
            0, 0, 0,
            "",
            year, month, day,
            0, 0, 0,
            0, 0, 0,
            0, remindSettingList, 0, 0,
            "", "",
        )
        return schedule
    }

    /**
     * Minutes since local midnight, e.g. 14:05 gives 14*60+5 = 845; seconds are dropped, which is
     * why callers subtract Calendar.SECOND separately.
     */
    fun getCurrentDayMinutes(): Int {
        val now = Calendar.getInstance()
        return now.get(Calendar.HOUR_OF_DAY) * Config.HOUR_MINUTES +
                now.get(Calendar.MINUTE)
    }
    // 打开主界面闹钟页
    fun getOpenAlarmTabIntent(): PendingIntent {
        // The fixed request code with FLAG_UPDATE_CURRENT means every call yields the same
        // PendingIntent, with its extras refreshed to open the alarm tab.
        val openTabIntent =
            Intent(YDTMyApplication.context, MainActivity::class.java)
        openTabIntent.putExtra(Config.OPEN_TAB, Config.TAB_ALARM)
        val pendingOpenTabIntent =
            PendingIntent.getActivity(
                YDTMyApplication.context,
                Config.OPEN_ALARMS_TAB_INTENT_ID,
                openTabIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        return pendingOpenTabIntent
    }
    // 保存在 MMKV 中的日程id
    var scheduleId: Int
        get() {
            return MmkvUtil.getInt(SCHEDULE_ID)
        }
        set(id) {
            MmkvUtil.set(SCHEDULE_ID, id)
        }

    private fun getScheduleIntent(schedule: Schedule): PendingIntent {
        // The request code is schedule.id, so each schedule gets its own broadcast PendingIntent
        // and rescheduling the same schedule replaces its earlier alarm.
        val alarmIntent = Intent(YDTMyApplication.context, AlarmReceiver::class.java)
        alarmIntent.putExtra(SCHEDULE_ID, schedule.id)

        return PendingIntent.getBroadcast(
            YDTMyApplication.context,
            schedule.id,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
    // 设置下一个日程
    fun scheduleNextSchedule(schedule: Schedule) {
        if(schedule.iSign) return
        val calendar = Calendar.getInstance()
        val currentDayMinutes = getCurrentDayMinutes()

        // 1、检查提醒
        val remindList = schedule.remindList
        // Both steps share the schedule's one PendingIntent, so a repeat clock would replace the
        // reminder's: a reminder still to come keeps its clock and the repeat step is skipped.
        var reminded = false
        // Reminders are only considered while the begin time, built as "y-M-d H:m", passes this
        // check against now.
        if (DateUtils.isAfterAndEqual(
                "${schedule.beginYear}-${schedule.beginMonth}-${schedule.beginDay} ${schedule.beginHour}:${schedule.beginMinute}"
            ) &&
            remindList != null
        ) {
            if (remindList.size > 0) {
                // The list is walked from its last entry backwards, and the first reminder whose
                // time is still in the future wins because of the break.
                for (index in remindList.size - 1 downTo 0) {
                    // Types 0 and 1 set no clock; types 2–8 store minutes in data directly, type 9
                    // and above scale data by customType (1 minutes, 2 hours, 3 days, anything
                    // else 0).
                    if (remindList[index].type > 1) {
                        // 将提醒时间转化为分钟数
                        val remindMinutes =
                            if (remindList[index].type < 9) {
                                remindList[index].data
                            } else {
                                when (remindList[index].customType) {
                                    1 -> { // 分钟
                                        remindList[index].data
                                    }

                                    2 -> { // 小时
                                        HOUR_MINUTES * remindList[index].data
                                    }

                                    3 -> { // 天
                                        DAY_MINUTES * remindList[index].data
                                    }

                                    else -> 0
                                }
                            }

                        // 今天与日程开始日期之间的天数差值
                        val differentDays = DateUtils.differentDays(
                            Date(
                                calendar.get(Calendar.YEAR) - 1900,
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)
                            ),
                            Date(schedule.beginYear - 1900, schedule.beginMonth - 1, schedule.beginDay)
                        )
                        // 计算由提醒日期及时间组成的总分钟数
                        val remindTotalMinutes =
                            differentDays * DAY_MINUTES + schedule.beginHour * HOUR_MINUTES + schedule.beginMinute - remindMinutes
                        // Minutes are counted from today's midnight: begin tomorrow at 09:00 with
                        // a 30-minute reminder gives 1*1440 + 540 - 30 = 1950; at 22:00 (1320)
                        // that leaves 630 minutes.
                        Log.e("scheduleNextSchedule", "$differentDays  $remindTotalMinutes")
                        val dTimeMinutes = remindTotalMinutes - currentDayMinutes
                        if (dTimeMinutes > 0) {
                            // Subtracting the current second lands the alarm on the minute
                            // boundary: 630 minutes at 22:00:15 gives 37800 - 15 = 37785 seconds.
                            val delaySeconds = MINUTE_SECONDS * dTimeMinutes - calendar.get(Calendar.SECOND)
                            setupScheduleClock(schedule, delaySeconds)
                            reminded = true
                            break
                        }
                    }
                }
            }
        }
        // 2、检查重复,没有设置重复则不执行
        if ((schedule.endYear == 0 && schedule.endMonth == 0 && schedule.enDay == 0) || DateUtils.isBeforeAndEqual(
                "${schedule.endYear}-${schedule.endMonth}-${schedule.enDay} ${schedule.endHour}:${schedule.endMinute}"
            )
        ) {
            if (schedule.repeatSetting > 0 && !reminded) {
                // Only repeat settings 1 and 2 set a clock here, and both take the same path; any
                // other value does nothing.
                when (schedule.repeatSetting) {
                    1, 2 -> {
                        if (schedule.days == TODAY_BIT) { // 今天
                            // This delay is not checked for sign, so for a time earlier today it
                            // comes out zero or negative.
                            val delaySeconds =
                                MINUTE_SECONDS * (schedule.timeInMinutes - currentDayMinutes) - calendar.get(Calendar.SECOND)
                            setupScheduleClock(schedule, delaySeconds)
                        } else {
                            // 否则，取下个闹钟的天数index
                            if (schedule.days == TOMORROW_BIT) { // 明天
                                // Same as the today case with one extra day of minutes (1440)
                                // added.
                                val delaySeconds =
                                    MINUTE_SECONDS * (schedule.timeInMinutes - currentDayMinutes + Config.DAY_MINUTES) - calendar.get(
                                        Calendar.SECOND
                                    )
                                setupScheduleClock(schedule, delaySeconds)
                            } else { // 按每周的天数进行处理
                                // 取从今天开始的后面一周，来寻找下一个触发日期
                                for (index in 0..7) {
                                    // 日程的天数设置以周一为第一天(0)，Calendar中的天数是周日为第一天(1)
                                    val currentCalendarDayIndex =
                                        (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
                                    val dayBit =
                                        (2.0.pow(currentCalendarDayIndex.toDouble())).toInt()
                                    // 寻找当天
                                    if (schedule.days.and(dayBit) != 0) {
                                        // A matching day counts today only if its time is still
                                        // ahead; any later day counts whatever its time. E.g.
                                        // Wednesday 10:00 (600) with only Monday 08:00 (480) set
                                        // matches at index 5: 60*(480-600+5*1440) = 424800
                                        // seconds, minus the current second.
                                        if (schedule.timeInMinutes > currentDayMinutes || index > 0) {
                                            val delaySeconds =
                                                MINUTE_SECONDS * (schedule.timeInMinutes - currentDayMinutes + index * Config.DAY_MINUTES) - calendar.get(
                                                    Calendar.SECOND
                                                )
                                            setupScheduleClock(schedule, delaySeconds)
                                            break
                                        }
                                    }
                                    // This moves the shared calendar forward one day per pass; the
                                    // seconds field stays unchanged, so the subtraction above is
                                    // still correct.
                                    calendar.add(
                                        Calendar.DAY_OF_MONTH,
                                        1
                                    ) // 顺延循环，获取下个符合要求的触发日期
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }



    // 在 delaySeconds 秒后触发日程提醒
    fun setupScheduleClock(schedule: Schedule, delaySeconds: Int) {
        // setAlarmClock makes the alarm visible to the user as an alarm clock: the show intent
        // opens the alarm tab, and at the trigger time the schedule broadcast is sent.
        val alarmManager = YDTMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        AlarmManagerCompat.setAlarmClock(
            alarmManager,
            System.currentTimeMillis() + delaySeconds * 1000L,
            getOpenAlarmTabIntent(),
            // open app intent,
            getScheduleIntent(schedule)
        )

    }
}
