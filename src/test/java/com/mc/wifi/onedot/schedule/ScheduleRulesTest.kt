/*
 * Checks the alarm times that Config.scheduleNextSchedule sets for one-off and repeating
 * schedules, together with the date and lunar helpers behind the screens' texts. Each test runs
 * with the default zone switched to UTC and restored afterwards. alarmsOf schedules its arguments
 * and reads the shadow AlarmManager's alarms back, keyed by each pending intent's SCHEDULE_ID
 * extra. assertAt then accepts a trigger within two seconds of the expected moment. A schedule
 * with no entry in that map set no alarm.
 */
package com.mc.wifi.onedot.schedule

import android.app.AlarmManager
import android.content.Context
import com.mc.wifi.onedot.AppTest
import com.mc.wifi.onedot.ui.rc.Config
import com.mc.wifi.onedot.ui.rc.DateUtils
import com.mc.wifi.onedot.ui.rc.RemindSettingBean
import com.mc.wifi.onedot.ui.rc.Schedule
import com.mc.wifi.onedot.ui.rc.ZSLunarUtil
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Config.scheduleNextSchedule's delays, and the DateUtils / ZSLunarUtil rules that the screens rest on. */
class ScheduleRulesTest : AppTest() {
    /**
     * Captured when the test object is built, before utc changes the default, so restoreZone can
     * put it back.
     */
    private val zone = TimeZone.getDefault()

    // The delays are counted in minutes, as a day without a clock change has them.
    @Before
    fun utc() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Copies c and sets h:m:00, but leaves the milliseconds; assertAt's two-second window absorbs
     * them.
     */
    private fun at(c: Calendar, h: Int, m: Int) =
        (c.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m); set(Calendar.SECOND, 0) }

    private fun day(plus: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, plus) }

    /**
     * The day is set to 1 before months are added, so a 31st cannot roll past a shorter month;
     * firstOfMonth(1) is the 1st of next month.
     */
    private fun firstOfMonth(plus: Int) = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, plus) }

    private fun schedule(id: Int, c: Calendar, h: Int, m: Int, remind: RemindSettingBean, repeat: Int = 0, days: Int = 0) =
        Schedule(
            "", h * 60 + m, days, id, "日程$id", c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_MONTH], h, m,
            remindList = mutableListOf(remind), repeatSetting = repeat
        )

    /** Schedules each, then the alarm clock's trigger time per schedule id. */
    private fun alarmsOf(vararg schedules: Schedule): Map<Int, Long> {
        // Each schedule is set in order; associate keeps the last alarm per id.
        schedules.forEach { Config.scheduleNextSchedule(it) }
        val am = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return shadowOf(am).scheduledAlarms.associate {
            // -1 stands for an intent without the extra.
            shadowOf(it.operation).savedIntent.getIntExtra(Config.SCHEDULE_ID, -1) to it.triggerAtTime
        }
    }

    /**
     * Passes within 2000 ms on either side; the message puts the expected time beside the raw
     * millisecond value.
     */
    private fun assertAt(expected: Calendar, actual: Long?) =
        assertTrue("${expected.time} != $actual", actual != null && Math.abs(actual - expected.timeInMillis) < 2000)

    @Test
    fun theReminderFiresItsLeadTimeBeforeABeginAfterOneOrTwoMonthEnds() {
        val none = RemindSettingBean(1, -1)
        val alarms = alarmsOf(
            schedule(1, firstOfMonth(1), 9, 5, RemindSettingBean(3, 5)),
            // custom: 3 hours before 0:30 is 21:30 of the month's last day
            schedule(2, firstOfMonth(2), 0, 30, RemindSettingBean(9, 3, 2)),
            schedule(3, day(-1), 9, 5, RemindSettingBean(3, 5)), // begin passed: no reminder
            schedule(4, firstOfMonth(1), 9, 5, none), // "none" only
            schedule(5, firstOfMonth(1), 9, 5, RemindSettingBean(3, 5)).apply { iSign = true },
            schedule(6, firstOfMonth(1), 9, 5, RemindSettingBean(3, 5), 1, Config.TOMORROW_BIT) // the repeat keeps it
        )
        // 9:05 less the 5-minute lead is 9:00 on next month's 1st.
        assertAt(at(firstOfMonth(1), 9, 0), alarms[1])
        // 0:30 on the 1st two months ahead, less three hours, is 21:30 on the day before.
        assertAt(at(firstOfMonth(2).apply { add(Calendar.DAY_OF_MONTH, -1) }, 21, 30), alarms[2])
        assertAt(at(firstOfMonth(1), 9, 0), alarms[6])
        // Only these three ids got alarms, so 3, 4 and 5 were skipped.
        assertEquals(setOf(1, 2, 6), alarms.keys)
    }

    @Test
    fun aRepeatFiresTodayTomorrowOrOnTheNextDayOfItsWeekdayMaskUntilItsEndPasses() {
        val none = RemindSettingBean(1, -1)
        // Maps Calendar weekdays to Config's bits, so a mask for any run date can be built.
        val bits = mapOf(
            Calendar.MONDAY to Config.MONDAY_BIT, Calendar.TUESDAY to Config.TUESDAY_BIT,
            Calendar.WEDNESDAY to Config.WEDNESDAY_BIT, Calendar.THURSDAY to Config.THURSDAY_BIT,
            Calendar.FRIDAY to Config.FRIDAY_BIT, Calendar.SATURDAY to Config.SATURDAY_BIT, Calendar.SUNDAY to Config.SUNDAY_BIT
        )
        // Every begin here is in the past, so each alarm comes from the repeat rule; with the none
        // reminder there is no lead time.
        val alarms = alarmsOf(
            schedule(11, day(-1), 9, 5, none, 1, Config.TODAY_BIT),
            schedule(12, day(-1), 9, 5, none, 1, Config.TOMORROW_BIT),
            schedule(13, day(-1), 9, 5, none, 2, bits.getValue(day(3)[Calendar.DAY_OF_WEEK])),
            // today's weekday at 0:00 has passed: a week later
            schedule(14, day(-1), 0, 0, none, 2, bits.getValue(day(0)[Calendar.DAY_OF_WEEK])),
            schedule(15, day(-2), 9, 5, none, 1, Config.EVERYDAY_BIT).apply {
                // Ended yesterday at 10:00, so id 15 sets no alarm.
                endYear = day(-1)[Calendar.YEAR]; endMonth = day(-1)[Calendar.MONTH] + 1; enDay = day(-1)[Calendar.DAY_OF_MONTH]
                endHour = 10; endMinute = 0
            },
            schedule(16, day(-1), 9, 5, none, 1, Config.TOMORROW_BIT).apply {
                endYear = day(2)[Calendar.YEAR]; endMonth = day(2)[Calendar.MONTH] + 1; enDay = day(2)[Calendar.DAY_OF_MONTH]
                endHour = 10; endMinute = 0
            }
        )
        assertAt(at(day(0), 9, 5), alarms[11])
        assertAt(at(day(1), 9, 5), alarms[12])
        assertAt(at(day(3), 9, 5), alarms[13])
        // A mask for today's weekday at 0:00, already passed, moves seven days on.
        assertAt(at(day(7), 0, 0), alarms[14])
        assertAt(at(day(1), 9, 5), alarms[16])
        assertEquals(setOf(11, 12, 13, 14, 16), alarms.keys)
    }

    @Test
    fun dateUtilsRules() {
        assertEquals("周六", DateUtils.getWeek(2024, 2, 10))
        assertEquals("周日", DateUtils.getWeek(2023, 1, 1))
        assertEquals("周一", DateUtils.getWeek(2024, 12, 30))
        // The -300 acts as seconds: 0:03 on 2024-3-1 less five minutes is 23:58 on the leap day
        // 2024-2-29; Calendar.MONTH is zero-based, so the expected 1 means February.
        val c = Calendar.getInstance().apply { time = DateUtils.addTime("2024-3-1  0:03", -300) }
        assertEquals(listOf(2024, 1, 29, 23, 58), listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE).map { c[it] })

        fun date(y: Int, m: Int, d: Int) = Calendar.getInstance().apply { clear(); set(y, m - 1, d, 8, 0) }.time
        // The pairs cross a month end, a year end and a leap day, and the result is signed,
        // negative when the first date is later.
        assertEquals(1, DateUtils.differentDays(date(2024, 1, 31), date(2024, 2, 1)))
        assertEquals(1, DateUtils.differentDays(date(2023, 12, 31), date(2024, 1, 1)))
        assertEquals(2, DateUtils.differentDays(date(2024, 2, 28), date(2024, 3, 1)))
        assertEquals(-1, DateUtils.differentDays(date(2024, 2, 1), date(2024, 1, 31)))

        // Strings are to the minute with unpadded fields; isBefore is strict, while
        // isBeforeAndEqual also accepts an equal time.
        assertTrue(DateUtils.isBefore("2024-1-31 23:59", "2024-2-1 0:00"))
        assertFalse(DateUtils.isBefore("2024-2-1 9:05", "2024-2-1 9:05"))
        assertTrue(DateUtils.isBeforeAndEqual("2024-2-1 9:05", "2024-2-1 9:05"))
        assertFalse(DateUtils.isBeforeAndEqual("2024-2-1 9:06", "2024-2-1 9:05"))

        // Formats a Calendar to the minute, as the one-argument checks take it.
        fun text(c: Calendar) = "${c[Calendar.YEAR]}-${c[Calendar.MONTH] + 1}-${c[Calendar.DAY_OF_MONTH]} ${c[Calendar.HOUR_OF_DAY]}:${c[Calendar.MINUTE]}"
        val now = Calendar.getInstance()
        val minuteAgo = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        // Against now, the current minute passes both checks, a minute ago passes neither, and an
        // hour ahead passes isBeforeAndEqual.
        assertTrue(DateUtils.isAfterAndEqual(text(now)))
        assertFalse(DateUtils.isAfterAndEqual(text(minuteAgo)))
        assertTrue(DateUtils.isBeforeAndEqual(text(now)))
        assertFalse(DateUtils.isBeforeAndEqual(text(minuteAgo)))
        assertTrue(DateUtils.isBeforeAndEqual(text(Calendar.getInstance().apply { add(Calendar.HOUR, 1) })))
    }

    @Test
    fun lunarNamesComeFromTheChineseCalendar() {
        // Day names run 初一 to 初十, then 二十, 廿四 and 三十; 2024-2-10 is 正月初一, and 2023-3-22 falls in a
        // leap second month.
        assertArrayEquals(arrayOf("正月", "初一"), ZSLunarUtil.solarToLunar(2024, 2, 10))
        assertArrayEquals(arrayOf("正月", "初十"), ZSLunarUtil.solarToLunar(2024, 2, 19))
        assertArrayEquals(arrayOf("正月", "二十"), ZSLunarUtil.solarToLunar(2024, 2, 29))
        assertArrayEquals(arrayOf("正月", "廿四"), ZSLunarUtil.solarToLunar(2024, 3, 4))
        assertArrayEquals(arrayOf("腊月", "初八"), ZSLunarUtil.solarToLunar(2024, 1, 18))
        assertArrayEquals(arrayOf("腊月", "三十"), ZSLunarUtil.solarToLunar(2024, 2, 9))
        assertArrayEquals(arrayOf("闰二月", "初一"), ZSLunarUtil.solarToLunar(2023, 3, 22))
    }
}
