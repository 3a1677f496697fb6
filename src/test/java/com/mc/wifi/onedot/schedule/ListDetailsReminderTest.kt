/*
 * Drives the schedule feature end to end under Robolectric. Each test stores Schedule records
 * through ScheduleUtils, then opens MainActivity, either switched to the schedule tab or as the
 * alarm intent opens it. It then checks the list rows, the details screen, the dialogs and the
 * alarms that the shadow AlarmManager records. Every activity is built through start, which
 * records its controller in started so that closeScreens destroys them in reverse order. Row
 * lookups go two RecyclerViews deep: group picks a day in the outer list and row picks a schedule
 * inside it. The looper is idled after clicks and broadcasts, before views or dialogs are read.
 */
package com.mc.wifi.onedot.schedule

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.mc.wifi.onedot.AppTest
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.MainActivity
import com.mc.wifi.onedot.ui.rc.AddActivity
import com.mc.wifi.onedot.ui.rc.AlarmReceiver
import com.mc.wifi.onedot.ui.rc.Config
import com.mc.wifi.onedot.ui.rc.RemindSettingBean
import com.mc.wifi.onedot.ui.rc.Schedule
import com.mc.wifi.onedot.ui.rc.ScheduleAdapter
import com.mc.wifi.onedot.ui.rc.ScheduleDeleteDialog
import com.mc.wifi.onedot.ui.rc.ScheduleDetailsActivity
import com.mc.wifi.onedot.ui.rc.ScheduleFragment
import com.mc.wifi.onedot.ui.rc.ScheduleRemindDialog
import com.mc.wifi.onedot.ui.rc.ScheduleRepeatDialog
import com.mc.wifi.onedot.ui.rc.ScheduleUtils
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The schedule tab's list, the details screen and the reminder alarm, driven through MainActivity. */
class ListDetailsReminderTest : AppTest() {
    /**
     * A getter, so the application and its AlarmManager shadow are looked up on each use rather
     * than when the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Controllers in start order; besides teardown, tests reach earlier screens through
     * started.first(), last() and single().
     */
    private val started = mutableListOf<ActivityController<out Activity>>()

    /**
     * Runs the main looper's pending tasks, so that posted work such as fragment transactions,
     * EventBus deliveries and broadcasts has run before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The controller is recorded in also, before setup() creates, starts and resumes the activity,
     * so it is torn down even if setup throws.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

    /** Destroys the screens, so that their fragments leave the (process-wide) EventBus. */
    @After
    fun closeScreens() = started.reversed().forEach { it.pause().stop().destroy() }

    /**
     * Now shifted by plus days, keeping the current time of day; day(0) is today.
     */
    private fun day(plus: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, plus) }

    /**
     * The first argument is the same text datePrefix builds, and the second is minutes since
     * midnight (9:05 gives 545). Repeat 1 selects EVERYDAY_BIT; any other repeat uses
     * TOMORROW_BIT. The default single RemindSettingBean(3, 5) is what the details test shows as
     * "5分钟前提醒".
     */
    private fun schedule(
        id: Int, content: String, c: Calendar, h: Int, m: Int, repeat: Int = 0,
        remind: MutableList<RemindSettingBean> = mutableListOf(RemindSettingBean(3, 5))
    ) = Schedule(
        "${c[Calendar.YEAR]}年${c[Calendar.MONTH] + 1}月${c[Calendar.DAY_OF_MONTH]}日", h * 60 + m,
        if (repeat == 1) Config.EVERYDAY_BIT else Config.TOMORROW_BIT, id, content,
        c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_MONTH], h, m,
        remindList = remind, repeatSetting = repeat
    )

    /**
     * Mutates and returns the same schedule so it chains after schedule(...); months are stored
     * 1-based, hence the + 1 on Calendar.MONTH.
     */
    private fun Schedule.endAt(c: Calendar, h: Int, m: Int) = apply {
        endYear = c[Calendar.YEAR]; endMonth = c[Calendar.MONTH] + 1; enDay = c[Calendar.DAY_OF_MONTH]
        endHour = h; endMinute = m
    }

    /** MainActivity, switched to the schedule tab by its tab button. */
    private fun scheduleTab(): FragmentActivity {
        val activity = start(MainActivity::class.java)
        // The tab is reached by clicking its button, as a user would; idle lets the fragment
        // switch and list load finish.
        activity.findViewById<View>(R.id.tv_tab_schedule).performClick()
        idle()
        return activity
    }

    /** MainActivity as the alarm clock's show intent (or [intent]) opens it. */
    private fun alarmTab(intent: Intent = Intent(app, MainActivity::class.java).putExtra(Config.OPEN_TAB, Config.TAB_ALARM)) =
        start(MainActivity::class.java, intent).also { idle() }

    /**
     * The !! fails the test at once if that group position was not laid out.
     */
    private fun group(activity: Activity, i: Int) =
        activity.findViewById<RecyclerView>(R.id.rcv_schedule_list).findViewHolderForAdapterPosition(i)!!.itemView

    private fun row(group: View, i: Int) =
        group.findViewById<RecyclerView>(R.id.rv_this_week_calendar).findViewHolderForAdapterPosition(i)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Stores [s], opens the schedule tab and taps its row: the details screen it starts. */
    private fun details(s: Schedule): ScheduleDetailsActivity {
        ScheduleUtils.insertSchedule(s)
        val tab = scheduleTab()
        // Position 0 of the first group: when s sorts first on the earliest day, this row is s.
        row(group(tab, 0), 0).performClick()
        // The click only records the intent in the shadow; the details screen is then built from
        // that same intent, so its extras are exactly what the list passed.
        val intent = shadowOf(tab).nextStartedActivity
        assertEquals(ScheduleDetailsActivity::class.java.name, intent.component!!.className)
        return start(ScheduleDetailsActivity::class.java, intent)
    }

    /**
     * Matches the text passed as schedule's first argument, used to check group headers.
     */
    private fun datePrefix(c: Calendar) = "${c[Calendar.YEAR]}年${c[Calendar.MONTH] + 1}月${c[Calendar.DAY_OF_MONTH]}日"

    @Test
    fun theListGroupsStoredSchedulesByDayAndSortsThemByBeginTime() {
        // Inserted out of order, the later day first, so the assertions show that the list
        // regroups by day and sorts within each day.
        ScheduleUtils.insertSchedule(schedule(1, "晚些的一天", day(2), 10, 30))
        ScheduleUtils.insertSchedule(
            schedule(2, "开会", day(0), 9, 5, remind = mutableListOf(RemindSettingBean(3, 5), RemindSettingBean(4, 10)))
                .endAt(day(3), 11, 20)
        )
        // Breakfast begins at 8:00 and so sorts before the 9:05 meeting; its only reminder is
        // RemindSettingBean(1, -1), and the row then hides its reminder label.
        ScheduleUtils.insertSchedule(schedule(3, "早餐", day(0), 8, 0, remind = mutableListOf(RemindSettingBean(1, -1))).endAt(day(0), 18, 30))
        val tab = scheduleTab()
        assertEquals(View.GONE, tab.findViewById<View>(R.id.ll_schedule_empty).visibility)

        val today = group(tab, 0)
        assertEquals(datePrefix(day(0)), today.text(R.id.tv_this_week_date))
        val breakfast = row(today, 0)
        assertEquals("8:00", breakfast.text(R.id.item_schedule_time))
        assertEquals("早餐", breakfast.text(R.id.item_schedule_content))
        assertFalse(breakfast.findViewById<View>(R.id.item_schedule_remind).isShown)
        // An end on the begin day shows just the time.
        assertEquals("18:30结束", breakfast.text(R.id.item_schedule_end_time))
        val meeting = row(today, 1)
        assertEquals("9:05", meeting.text(R.id.item_schedule_time))
        assertEquals("2个提醒", meeting.text(R.id.item_schedule_remind))
        val end = day(3)
        // An end on another day shows its date as year-month-day without zero padding.
        assertEquals("${end[Calendar.YEAR]}-${end[Calendar.MONTH] + 1}-${end[Calendar.DAY_OF_MONTH]}结束", meeting.text(R.id.item_schedule_end_time))

        val later = group(tab, 1)
        assertEquals(datePrefix(day(2)), later.text(R.id.tv_this_week_date))
        assertEquals("晚些的一天", row(later, 0).text(R.id.item_schedule_content))
        assertFalse(row(later, 0).findViewById<View>(R.id.item_schedule_end_time).isShown) // no end
    }

    @Test
    fun manySchedulesOnTheSameDaysStillSort() {
        // Index i % 3 spreads ids 1 to 40 over today and the next two days, at 8:00 for odd i and
        // 9:00 for even i; e.g. i = 3 lands today at 8:00 and i = 6 today at 9:00.
        for (i in 1..40) ScheduleUtils.insertSchedule(schedule(i, "日程$i", day(i % 3), 9 - i % 2, 0))
        val tab = scheduleTab()
        val groups = tab.findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter as ScheduleAdapter
        // Exactly three groups in date order, although 40 schedules were stored.
        assertEquals((0..2).map { datePrefix(day(it)) }, groups.data.map { it.date })
        assertEquals("8:00", row(group(tab, 0), 0).text(R.id.item_schedule_time))
    }

    @Test
    fun noSchedulesShowsTheEmptyViewAndBothAddButtonsOpenTheAddScreen() {
        val tab = scheduleTab()
        val empty = tab.findViewById<View>(R.id.ll_schedule_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.rcv_schedule_list).visibility)

        // The empty view and the title's right button both start AddActivity.
        empty.performClick()
        assertEquals(AddActivity::class.java.name, shadowOf(tab).nextStartedActivity.component!!.className)
        tab.findViewById<View>(R.id.tv_right_title).performClick()
        assertEquals(AddActivity::class.java.name, shadowOf(tab).nextStartedActivity.component!!.className)
        // A new entry reaches AddActivity through its static schedule, with id 0.
        assertEquals(0, AddActivity.schedule!!.id)

        // A schedule stored meanwhile shows once the tab resumes.
        ScheduleUtils.insertSchedule(schedule(1, "新的日程", day(1), 9, 5))
        // Pausing and resuming the only screen makes the tab read storage again.
        started.single().pause().resume(); idle()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.rcv_schedule_list).visibility)
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun aRowOpensItsDetailsWithTheirTextsAndEditOpensTheAddScreenWithIt() {
        // clear() zeroes every field, so these dates do not depend on when the test runs.
        val begin = Calendar.getInstance().apply { clear(); set(2024, Calendar.FEBRUARY, 10) }
        // Begins at 0:03 on 2024-2-10; five minutes earlier is 23:58 on the 9th, and repeat 6
        // shows as the yearly lunar repeat on 正月初一, that begin's lunar date.
        val s = schedule(7, "春节聚会", begin, 0, 3, repeat = 6)
            .endAt(Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 1) }, 18, 30)
        s.categoryString = "生活"
        val details = details(s)
        assertEquals("春节聚会", details.findViewById<TextView>(R.id.schedule_details_name).text.toString())
        assertEquals(
            "2024-2-10 周六  0:03开始\n2024-3-1 周五  18:30结束",
            details.findViewById<TextView>(R.id.schedule_details_time).text.toString()
        )
        assertEquals("5分钟前提醒", details.findViewById<TextView>(R.id.schedule_details_remind_tip).text.toString())
        assertEquals("2024-2-9  23:58", details.findViewById<TextView>(R.id.schedule_details_remind_time).text.toString())
        assertEquals("农历每年正月初一号", details.findViewById<TextView>(R.id.schedule_details_repeat_tip).text.toString())
        assertEquals("生活", details.findViewById<TextView>(R.id.schedule_details_category_tip).text.toString())

        // The process killed in the background: the screen made again reads the schedule from storage.
        ScheduleDetailsActivity::class.java.getDeclaredField("schedule").apply { isAccessible = true }.set(null, null)
        val again = started.last().recreate().get() as ScheduleDetailsActivity
        assertEquals("春节聚会", again.findViewById<TextView>(R.id.schedule_details_name).text.toString())

        // Edit hands the same schedule to AddActivity through its static field and finishes the
        // details screen.
        again.findViewById<View>(R.id.schedule_details_tv_right_title).performClick()
        assertEquals(AddActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertEquals(7, AddActivity.schedule!!.id)
        assertTrue(again.isFinishing)
    }

    @Test
    fun anEndOnTheHourShowsInTheRowAndOnTheDetails() {
        val details = details(schedule(9, "部门周会", day(1), 9, 0).endAt(day(1), 10, 0))
        val d = "${day(1)[Calendar.YEAR]}-${day(1)[Calendar.MONTH] + 1}-${day(1)[Calendar.DAY_OF_MONTH]}"
        // started.first() is MainActivity. Although this schedule ends on its begin day, the row
        // shows the date, not only "10:00结束" as breakfast's same-day 18:30 end did.
        assertEquals("${d}结束", row(group(started.first().get(), 0), 0).text(R.id.item_schedule_end_time))
        val lines = details.findViewById<TextView>(R.id.schedule_details_time).text.lines()
        assertEquals(2, lines.size)
        // Each line is date, weekday, two spaces and time; the weekday is not pinned because it
        // depends on the run date.
        assertTrue(lines[0].startsWith("$d ") && lines[0].endsWith("  9:00开始"))
        assertTrue(lines[1].startsWith("$d ") && lines[1].endsWith("  10:00结束"))
    }

    @Test
    fun deleteAsksFirstAndForARepeatingScheduleOnlyOnceItsBoxIsTicked() {
        val details = details(schedule(4, "每天跑步", day(1), 7, 0, repeat = 1))
        details.findViewById<View>(R.id.schedule_details_delete).performClick()
        // The click opens the dialog without returning it, so it is read from the shadow's latest
        // dialog.
        val dialog = ShadowDialog.getLatestDialog() as ScheduleDeleteDialog
        val submit = dialog.findViewById<View>(R.id.schedule_delete_submit)
        assertFalse(submit.isEnabled)

        dialog.findViewById<CheckBox>(R.id.schedule_delete_tip_switch).performClick()
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertFalse(dialog.isShowing)
        // Submitting removes the schedule from storage and also finishes the details screen.
        assertTrue(ScheduleUtils.getScheduleList().isEmpty())
        assertTrue(details.isFinishing)
    }

    @Test
    fun theDoneSwitchStoresTheFlagAndAsksFirstForARepeatingSchedule() {
        // A one-off schedule stores the flag at once, without any dialog.
        val once = details(schedule(5, "一次", day(1), 7, 0))
        val onceSwitch = once.findViewById<View>(R.id.schedule_details_tip_switch)
        onceSwitch.performClick()
        assertTrue(onceSwitch.isSelected)
        assertTrue(ScheduleUtils.getScheduleWithId(5)!!.iSign)

        // Both schedules fall on tomorrow, and 6:00 sorts before 7:00, so this second details call
        // opens id 6 from row 0.
        val repeating = details(schedule(6, "每天", day(1), 6, 0, repeat = 1))
        val repeatSwitch = repeating.findViewById<View>(R.id.schedule_details_tip_switch)
        repeatSwitch.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ScheduleRepeatDialog
        assertEquals("全部标记完成", dialog.findViewById<TextView>(R.id.schedule_repeat_tip).text.toString())
        // Nothing is stored until the dialog is confirmed.
        assertFalse(ScheduleUtils.getScheduleWithId(6)!!.iSign)
        dialog.findViewById<CheckBox>(R.id.schedule_repeat_check).performClick()
        dialog.findViewById<View>(R.id.schedule_repeat_submit).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(repeatSwitch.isSelected)
        assertTrue(ScheduleUtils.getScheduleWithId(6)!!.iSign)
    }

    @Test
    fun theAlarmShowsTheReminderWhileTheAppIsOnTheWifiTabAndLaterSetsItAgainTenMinutesAhead() {
        ScheduleUtils.insertSchedule(schedule(8, "开会", day(1), 9, 5))
        start(MainActivity::class.java); idle()
        // What the add screen posts after saving: the schedule tab sets the next alarms.
        EventBus.getDefault().post("addSchedule")
        val alarm = alarms.peekNextScheduledAlarm()!!
        // A 5-minute lead before 9:05 tomorrow gives 9:00:00; comparing whole seconds drops the
        // milliseconds left over from now.
        val expected = day(1).apply { set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        assertEquals(expected.timeInMillis / 1000, alarm.triggerAtTime / 1000)

        // Sending the pending intent delivers the broadcast that brings up the reminder dialog.
        alarm.operation!!.send(); idle()
        val dialog = ShadowDialog.getLatestDialog() as ScheduleRemindDialog
        assertEquals("本条开始时间：9:05", dialog.findViewById<TextView>(R.id.dialog_schedule_remind_begin).text.toString())
        assertEquals("开会", dialog.findViewById<TextView>(R.id.dialog_schedule_remind_message).text.toString())
        // Taken before the click, so the new trigger can be checked as 600000 ms after it,
        // allowing one second early to two seconds late.
        val before = System.currentTimeMillis()
        dialog.findViewById<View>(R.id.dialog_schedule_remind_ten_late).performClick()
        assertFalse(dialog.isShowing)
        val again = alarms.peekNextScheduledAlarm()!!
        assertTrue(again.triggerAtTime - before in 599_000L..602_000L)
        // The snooze replaces the pending alarm rather than adding another.
        assertEquals(1, alarms.scheduledAlarms.size)

        // The snoozed alarm raises a fresh dialog instance, not the dismissed one.
        again.operation!!.send(); idle()
        val second = ShadowDialog.getLatestDialog() as ScheduleRemindDialog
        assertTrue(second !== dialog && second.isShowing)
        second.findViewById<View>(R.id.dialog_schedule_remind_i_know).performClick()
        assertFalse(second.isShowing)

        // The alarm clock's show intent opens MainActivity on the schedule tab.
        val opened = alarmTab(shadowOf(again.showIntent).savedIntent)
        // single throws unless exactly one fragment is added and visible, and that one must be
        // ScheduleFragment.
        assertTrue(opened.supportFragmentManager.fragments.single { it.isAdded && !it.isHidden } is ScheduleFragment)
    }

    @Test
    fun aDoneScheduleOrOneWhoseOnlyReminderIsNoneShowsNothing() {
        ScheduleUtils.insertSchedule(schedule(1, "已完成", day(1), 9, 5).apply { iSign = true })
        ScheduleUtils.insertSchedule(schedule(2, "不提醒", day(1), 9, 5, remind = mutableListOf(RemindSettingBean(1, -1))))
        ScheduleUtils.insertSchedule(schedule(3, "要提醒", day(1), 9, 5))
        alarmTab()
        // Sends straight to AlarmReceiver with only the schedule id, as the alarm's own intent
        // does.
        fun fire(id: Int) {
            app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra(Config.SCHEDULE_ID, id)); idle()
        }
        fire(1)
        fire(2)
        // No dialog has been created in this test, so the latest dialog is still null after ids 1
        // and 2.
        assertNull(ShadowDialog.getLatestDialog())
        fire(3)
        assertTrue(ShadowDialog.getLatestDialog() is ScheduleRemindDialog)
    }
}
