/*
 * Drives the schedule add screen under Robolectric as a user would. MainActivity is built, its
 * schedule tab and add button are tapped, and the AddActivity it asked for is built from the
 * recorded intent, because Robolectric only records started activities. Sub-screens for reminder,
 * repeat, category and remarks are built the same way, and their result is handed back to
 * AddActivity with receiveResult. Dialogs are reached through ShadowDialog, toasts through
 * ShadowToast, and what was saved through ScheduleUtils. Every controller built is kept so that
 * they can all be taken down after each test.
 */
package com.mc.wifi.onedot.schedule

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mc.wifi.onedot.AppTest
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.MainActivity
import com.mc.wifi.onedot.ui.rc.*
import com.shawnlin.numberpicker.NumberPicker
import java.time.Duration
import java.util.Calendar
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 3 item 2: the add screen, driven from the schedule tab's add button. */
class AddFlowTest : AppTest() {
    /**
     * Holds every activity controller in the order built: main, then the add screen, then any
     * sub-screen.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    private lateinit var mainC: ActivityController<MainActivity>
    private lateinit var add: AddActivity

    /**
     * Reversed, so the newest screen is paused, stopped and destroyed first and MainActivity last.
     */
    @After
    fun destroyAll() = controllers.reversed().forEach { it.pause().stop().destroy() }

    /**
     * Runs everything already posted to the main looper, without moving the clock on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Builds the screen from the given intent, records its controller for teardown, runs setup and
     * then idles.
     */
    private fun <A : Activity> start(cls: Class<A>, intent: android.content.Intent) =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get().also { idle() }
    /**
     * Idles after the click, so work the listener posted is done before the next assertion.
     */
    private fun tap(v: View) { v.performClick(); idle() }
    private fun tap(a: Activity, id: Int) = tap(a.findViewById<View>(id))
    /** A finger's tap: the view is pressed while it clicks. */
    private fun press(a: Activity, id: Int) = a.findViewById<View>(id).run { isPressed = true; tap(this); isPressed = false }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Returns the dialog most recently shown, which may since have been dismissed, so tests check
     * isShowing themselves.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun tapIn(d: android.app.Dialog, id: Int) = tap(d.findViewById<View>(id))
    /**
     * Collects the text of every TextView depth-first in child order, so a list of rows reads as
     * label, value, label, value.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    /**
     * Uses an unpadded month (Calendar.MONTH + 1), day and hour, two spaces, and a two-digit
     * minute; for example, 5 March at 9:05 becomes "yyyy-3-5  9:05".
     */
    private fun stamp(c: Calendar) =
        "${c[Calendar.YEAR]}-${c[Calendar.MONTH] + 1}-${c[Calendar.DAY_OF_MONTH]}  ${c[Calendar.HOUR_OF_DAY]}:" +
            "%02d".format(c[Calendar.MINUTE])
    /**
     * Returns today plus the given number of days at hour:minute, with seconds and milliseconds at
     * zero; Calendar.add rolls over month and year, so 31 January plus 1 is 1 February.
     */
    private fun day(plus: Int, hour: Int, minute: Int = 0): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, plus); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** MainActivity, schedule tab, its add button: the add screen as ScheduleFragment starts it. */
    private fun openAdd() {
        mainC = Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup()
        idle()
        tap(mainC.get(), R.id.tv_tab_schedule)
        // Finds the schedule tab under the fragment tag "1" and taps its title-bar add button.
        tap(mainC.get().supportFragmentManager.findFragmentByTag("1")!!.requireView().findViewById(R.id.tv_right_title))
        // nextStartedActivity takes the recorded intent off the queue, so each call sees the next
        // start only.
        add = start(AddActivity::class.java, shadowOf(mainC.get()).nextStartedActivity)
    }

    /** Taps the add screen's row [rowId], works the screen it opens, and hands that screen's own result back. */
    private fun <A : Activity> sub(rowId: Int, cls: Class<A>, drive: (A) -> Unit): A {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past RxUtils' double-tap window
        tap(add, rowId)
        // Records the intent and request code; receiveResult later matches by that intent to find
        // the request code.
        val started = shadowOf(add).nextStartedActivityForResult
        val screen = start(cls, started.intent)
        drive(screen)
        // If the screen never set a result, its resultCode is RESULT_CANCELED.
        shadowOf(add).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
        return screen
    }

    /** Sets a BeginEndSettingDateDialog (type 1 from the begin row, 2 from the end row) to [c] and confirms. */
    private fun pick(rowId: Int, c: Calendar, endSwitch: Boolean = true) {
        // Waits past the same double-tap window as sub, since picks often follow each other.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(add, rowId)
        val d = dialog() as BeginEndSettingDateDialog
        d.findViewById<CheckBox>(R.id.beginEndDateSetSwitch).isChecked = endSwitch
        // The month picker runs 1 to 12 while Calendar.MONTH is 0-based, so March (2) is set as 3.
        mapOf(R.id.beginEndDateSetYear to c[Calendar.YEAR], R.id.beginEndDateSetMonth to c[Calendar.MONTH] + 1,
            R.id.beginEndDateSetDay to c[Calendar.DAY_OF_MONTH], R.id.beginEndDateSetHours to c[Calendar.HOUR_OF_DAY],
            R.id.beginEndDateSetMinutes to c[Calendar.MINUTE]).forEach { (id, v) -> d.findViewById<NumberPicker>(id).value = v }
        tapIn(d, R.id.beginEndDateSetSure)
        // The dialog closes on confirm even when the screen then refuses the value, as the
        // end-before-begin test relies on.
        assertFalse(d.isShowing)
    }

    /**
     * Idles first so adapter changes are bound; the !! fails when the position has no bound view
     * holder.
     */
    private fun tile(a: Activity, position: Int): View {
        idle()
        return a.findViewById<RecyclerView>(R.id.category_setting_recycler).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun doneSavesWithNewIdListsItAndSetsItsAlarm() {
        openAdd()
        val begin = day(1, 10)
        pick(R.id.add_schedule_begin_time_date, begin)
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("开 会")
        assertEquals("开会", text(add, R.id.add_schedule_edit)) // spaces are dropped as typed
        tap(add, R.id.tv_right_title)

        val saved = ScheduleUtils.getScheduleList().single()
        // The first schedule saved on empty storage gets id 1.
        assertEquals(1, saved.id)
        assertEquals("开会", saved.content)
        // The string ends in ":00" because the begin minute is 0; the stored minute is not
        // compared.
        assertEquals(stamp(begin), "${saved.beginYear}-${saved.beginMonth}-${saved.beginDay}  ${saved.beginHour}:00")
        assertTrue(add.isFinishing)
        // "addSchedule" reached the schedule tab, which set the on-time reminder's alarm clock
        val alarm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .peekNextScheduledAlarm()!!
        // day() zeroes seconds, so the alarm must be set within a second of the begin time.
        assertTrue(Math.abs(alarm.triggerAtTime - begin.timeInMillis) < 1000)
        // The alarm's PendingIntent carries the new schedule's id under "schedule_id".
        assertEquals(1, shadowOf(alarm.operation).savedIntent.getIntExtra("schedule_id", 0))
        // back on the list
        mainC.pause().resume(); idle()
        assertTrue(texts(mainC.get().findViewById(R.id.rcv_schedule_list)).contains("开会"))
    }

    /** Types [content] on the add screen and taps done. */
    private fun save(content: String) {
        add.findViewById<EditText>(R.id.add_schedule_edit).setText(content)
        // save often follows openAdd at once, so this waits past the double-tap window before
        // tapping done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(add, R.id.tv_right_title)
    }

    @Test
    fun editingKeepsItsIdAndTheNextNewScheduleStillGetsAFreshOne() {
        // These two saves get ids 1 and 2.
        openAdd(); save("一")
        openAdd(); save("二")
        val first = ScheduleUtils.getScheduleWithId(1)!!
        // Opens the add screen in edit mode for schedule 1.
        AddActivity.actionStartSchedule(mainC.get(), 0, first)
        add = start(AddActivity::class.java, shadowOf(mainC.get()).nextStartedActivity)
        assertEquals("一", text(add, R.id.add_schedule_edit))
        add = controllers.last().recreate().get() as AddActivity // turned: still the one being edited
        idle()
        assertEquals("一", text(add, R.id.add_schedule_edit))
        // Saves the edit after the recreate, so the id carried across the recreate is the one
        // written.
        save("一改")
        openAdd(); save("三")
        // The edited schedule keeps id 1, and the next new one gets 3, not 2 or 1.
        assertEquals(mapOf(1 to "一改", 2 to "二", 3 to "三"), ScheduleUtils.getScheduleList().associate { it.id to it.content })
    }

    @Test
    fun editingANineOClockScheduleItsBeginDialogOpensOnNineAndKeepsIt() {
        openAdd()
        pick(R.id.add_schedule_begin_time_date, day(1, 9))
        pick(R.id.add_schedule_end_time_date, day(1, 10))
        save("部门周会")
        AddActivity.actionStartSchedule(mainC.get(), 0, ScheduleUtils.getScheduleWithId(1)!!)
        add = start(AddActivity::class.java, shadowOf(mainC.get()).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(add, R.id.add_schedule_begin_time_date)
        val d = dialog() as BeginEndSettingDateDialog
        // Reads the hour and minute pickers: the begin dialog opens on the saved 9:00, not the
        // current time.
        assertEquals(listOf(9, 0), listOf(R.id.beginEndDateSetHours, R.id.beginEndDateSetMinutes).map { d.findViewById<NumberPicker>(it).value })
        tapIn(d, R.id.beginEndDateSetSure)
        // Confirming an unchanged begin keeps it and leaves the one-hour-later end in place.
        assertEquals(stamp(day(1, 9)), text(add, R.id.add_schedule_begin_time_date))
        assertEquals(stamp(day(1, 10)), text(add, R.id.add_schedule_end_time_date))
    }

    @Test
    fun emptyContentIsRefusedAndNothingSaved() {
        openAdd()
        // Spaces are dropped as typed, so this content is empty.
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("   ")
        tap(add, R.id.tv_right_title)
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(ScheduleUtils.getScheduleList().isEmpty())
        // The refusal leaves the screen open.
        assertFalse(add.isFinishing)
    }

    @Test
    fun cancelAndBackAskAddSignOutDialogWhoseSureCloses() {
        openAdd()
        tap(add, R.id.tv_cancel)
        val first = dialog() as AddSignOutDialog
        tapIn(first, R.id.btn_cancel)
        assertFalse(first.isShowing || add.isFinishing)
        // Back opens a new AddSignOutDialog, not the one already dismissed.
        add.onBackPressed(); idle()
        val second = dialog() as AddSignOutDialog
        assertNotSame(first, second)
        tapIn(second, R.id.btn_sure)
        assertTrue(add.isFinishing)
    }

    @Test
    fun beginAtOrAfterEndClearsEndAndEndNotAfterBeginIsRefused() {
        openAdd()
        pick(R.id.add_schedule_begin_time_date, day(1, 10))
        // The end equals the begin (both 10:00), so it is refused with a toast and the end row is
        // cleared.
        pick(R.id.add_schedule_end_time_date, day(1, 10))
        assertEquals("结束时间不能早于或等于开始时间", ShadowToast.getTextOfLatestToast())
        assertEquals("", text(add, R.id.add_schedule_end_time_date))
        pick(R.id.add_schedule_end_time_date, day(1, 11, 30))
        assertEquals(stamp(day(1, 11, 30)), text(add, R.id.add_schedule_end_time_date))
        pick(R.id.add_schedule_begin_time_date, day(1, 9))   // still before the end: kept
        assertEquals(stamp(day(1, 11, 30)), text(add, R.id.add_schedule_end_time_date))
        pick(R.id.add_schedule_begin_time_date, day(1, 11, 30)) // at the end: cleared
        assertEquals(stamp(day(1, 11, 30)), text(add, R.id.add_schedule_begin_time_date))
        assertEquals("", text(add, R.id.add_schedule_end_time_date))
        pick(R.id.add_schedule_end_time_date, day(2, 8))
        pick(R.id.add_schedule_end_time_date, day(2, 9), endSwitch = false) // switch off: no end
        assertEquals("", text(add, R.id.add_schedule_end_time_date))
    }

    @Test
    fun presetAndCustomRemindersAreListed() {
        openAdd()
        pick(R.id.add_schedule_begin_time_date, day(1, 10))
        sub(R.id.add_schedule_remind, ReminderSettingActivity::class.java) { r ->
            assertTrue(r.findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked) // a new schedule: on time
            // state4 is the ten-minutes-before reminder, and state9 opens the custom-reminder
            // dialog.
            press(r, R.id.reminder_setting_state4)
            press(r, R.id.reminder_setting_state9)
            val d = dialog() as CustomDateDialog
            // Picks hours as the unit; with 3, the custom reminder is three hours before.
            tapIn(d, R.id.custom_date_hour)
            d.findViewById<NumberPicker>(R.id.custom_date_select_time).value = 3
            tapIn(d, R.id.dialog_custom_date_sure)
            tap(r, R.id.tv_right_title)
        }
        assertEquals("提醒次数", text(add, R.id.add_schedule_remind_title))
        // Three reminders are set: on time, ten minutes before, and the custom one.
        assertEquals("3次", text(add, R.id.add_schedule_remind))
        val rows = texts(add.findViewById(R.id.rcv_add_schedule))
        // With a 10:00 begin, the rows give 10:00, 9:50 and 7:00 on the same day.
        assertEquals(listOf("正点提醒:", stamp(day(1, 10)), "10分钟前提醒:", stamp(day(1, 9, 50)),
            "3小时前提醒", stamp(day(1, 7))), rows)
    }

    @Test
    fun leavingReminderSettingAsksFirst() {
        openAdd()
        tap(add, R.id.add_schedule_remind)
        // This is the first tap on the screen, so no double-tap wait is needed.
        val r = start(ReminderSettingActivity::class.java, shadowOf(add).nextStartedActivityForResult.intent)
        tap(r, R.id.tv_cancel)
        tapIn(dialog() as ReminderSettingDialog, R.id.dialog_reminder_setting_cancel)
        assertFalse(r.isFinishing)
        r.onBackPressed(); idle()
        tapIn(dialog() as ReminderSettingDialog, R.id.dialog_reminder_setting_sure)
        assertTrue(r.isFinishing)
        // Leaving through the dialog sets no result, so AddActivity would receive a cancel.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(r).resultCode)
    }

    @Test
    fun repeatWeeklyShowsTheBeginsWeekdayAndSavesItsBit() {
        openAdd()
        // Moves from tomorrow to the first Wednesday on or after it.
        val wednesday = day(1, 10).apply { while (get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) add(Calendar.DAY_OF_MONTH, 1) }
        pick(R.id.add_schedule_begin_time_date, wednesday)
        sub(R.id.add_schedule_repeat, RepeatSettingActivity::class.java) { r ->
            assertEquals("不重复", text(r, R.id.repeat_setting_checked))
            tap(r, R.id.schedule_repeat_radio_three)
            assertEquals("每周三", text(r, R.id.repeat_setting_checked))
            tap(r, R.id.tv_right_title)
        }
        assertEquals("每周三", text(add, R.id.add_schedule_repeat))
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("周会")
        tap(add, R.id.tv_right_title)
        // Weekly is stored as repeatSetting 2, with only Wednesday's bit in days.
        ScheduleUtils.getScheduleList().single().run { assertEquals(2, repeatSetting); assertEquals(Config.WEDNESDAY_BIT, days) }
    }

    @Test
    fun leavingRepeatSettingWithAChangeAsks() {
        openAdd()
        tap(add, R.id.add_schedule_repeat)
        val r = start(RepeatSettingActivity::class.java, shadowOf(add).nextStartedActivityForResult.intent)
        tap(r, R.id.schedule_repeat_radio_two)
        assertEquals("每天", text(r, R.id.repeat_setting_checked))
        tap(r, R.id.tv_cancel)
        tapIn(dialog() as ReminderSettingDialog, R.id.dialog_reminder_setting_cancel)
        assertFalse(r.isFinishing)
        tap(r, R.id.schedule_repeat_radio_one)
        // With the choice back to the one it opened with, back leaves without asking.
        r.onBackPressed(); idle() // unchanged again: leaves at once
        assertTrue(r.isFinishing)
    }

    @Test
    fun categoryBuiltInAndCustomOne() {
        openAdd()
        sub(R.id.add_schedule_type, CategorySettingActivity::class.java) { c ->
            assertEquals("工作", (tile(c, 3) as TextView).text.toString())
            tap(tile(c, 0))
            val d = dialog() as CustomCategoryDialog
            tapIn(d, R.id.custom_category_input_sure)
            assertEquals("请输入类别", ShadowToast.getTextOfLatestToast())
            assertTrue(d.isShowing)
            d.findViewById<EditText>(R.id.custom_category_input_nickname).setText("健身")
            // Counts characters typed out of 10: "健身" is two.
            assertEquals("2/10", d.findViewById<TextView>(R.id.custom_category_input_nickname_quantity).text.toString())
            tapIn(d, R.id.custom_category_input_sure)
            assertFalse(d.isShowing)
            // The new category lands at position 6, after the built-ins, and takes id 6.
            assertEquals("健身", (tile(c, 6) as TextView).text.toString())
            tap(tile(c, 3))
            assertTrue((tile(c, 3) as CheckBox).isChecked)
            tap(c, R.id.tv_right_title)
        }
        assertEquals("工作", text(add, R.id.add_schedule_type))
        // Only the custom category is stored; built-ins do not appear in getCategoryList.
        assertEquals(listOf(6 to "健身"), ScheduleUtils.getCategoryList().map { it.id to it.data })
    }

    @Test
    fun moreThanTwentyCategoriesRefused() {
        (6..20).forEach { ScheduleUtils.insertCategory(CategorySettingBean(it, R.drawable.icon_rc_add, "类$it")) }
        openAdd()
        tap(add, R.id.add_schedule_type)
        val c = start(CategorySettingActivity::class.java, shadowOf(add).nextStartedActivityForResult.intent)
        tap(tile(c, 0))
        assertEquals("自定义已达上限", ShadowToast.getTextOfLatestToast())
        // Refused before any dialog opens.
        assertTrue(ShadowDialog.getShownDialogs().none { it is CustomCategoryDialog })
    }

    @Test
    fun renameByLongPressReachesTheAddScreen() {
        ScheduleUtils.insertCategory(CategorySettingBean(6, R.drawable.icon_rc_add, "健身"))
        openAdd()
        // First selects custom category 6, so the add screen shows "健身".
        sub(R.id.add_schedule_type, CategorySettingActivity::class.java) { c -> tap(tile(c, 6)); tap(c, R.id.tv_right_title) }
        assertEquals("健身", text(add, R.id.add_schedule_type))
        sub(R.id.add_schedule_type, CategorySettingActivity::class.java) { c ->
            tile(c, 2).performLongClick() // built-ins cannot be renamed
            assertFalse(dialog() is UpdateCategoryDialog)
            tile(c, 6).performLongClick()
            val d = dialog() as UpdateCategoryDialog
            assertEquals("健身", d.findViewById<EditText>(R.id.custom_category_input_nickname).text.toString())
            d.findViewById<EditText>(R.id.custom_category_input_nickname).setText("跑步")
            tapIn(d, R.id.custom_category_sure)
            assertEquals("跑步", text(add, R.id.add_schedule_type)) // through EventBus, before leaving
            // Leaves without tapping done, so the rename reached the add screen only through the
            // event.
            c.finish()
        }
        // The rename is stored even though the screen was left without done.
        assertEquals("跑步", ScheduleUtils.getCategoryWithId(6)!!.data)
    }

    @Test
    fun remarksAreCountedAndReturned() {
        openAdd()
        sub(R.id.add_schedule_remarks, RemarksSettingActivity::class.java) { r ->
            assertEquals("0/30", text(r, R.id.remarks_setting_remarks_quantity))
            r.findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText("记得带伞")
            // Each Chinese character counts as one: four characters give "4/30".
            assertEquals("4/30", text(r, R.id.remarks_setting_remarks_quantity))
            tap(r, R.id.remarks_setting_right_title)
        }
        assertEquals("记得带伞", text(add, R.id.add_schedule_remarks))
    }

    // Rules the add flow rests on

    @Test
    fun reminderRules_customCancelUnticksLastUntickedFallsBackToNoneAndAloneShowsItsTime() {
        openAdd()
        val begin = day(3, 8, 30)
        pick(R.id.add_schedule_begin_time_date, begin)
        sub(R.id.add_schedule_remind, ReminderSettingActivity::class.java) { r ->
            press(r, R.id.reminder_setting_state2) // untick the last one: "不提醒" ticks itself
            assertTrue(r.findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked)
            press(r, R.id.reminder_setting_state9)
            assertFalse(r.findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked)
            val d = dialog() as CustomDateDialog
            d.findViewById<NumberPicker>(R.id.custom_date_select_time).value = 30
            tapIn(d, R.id.custom_date_day) // another unit: back to 1, in that unit's range
            // The day unit runs from 1 to 365.
            d.findViewById<NumberPicker>(R.id.custom_date_select_time).run { assertEquals(1, value); assertEquals(365, maxValue) }
            tapIn(d, R.id.dialog_custom_date_cancel) // the custom one was the only one: "不提醒" again
            assertFalse(r.findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked)
            assertTrue(r.findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked)
            tap(r, R.id.tv_right_title)
        }
        // With reminders off, the title row reads "提醒" and the value row "不提醒".
        assertEquals("提醒" to "不提醒", text(add, R.id.add_schedule_remind_title) to text(add, R.id.add_schedule_remind))
        sub(R.id.add_schedule_remind, ReminderSettingActivity::class.java) { r ->
            press(r, R.id.reminder_setting_state9)
            val d = dialog() as CustomDateDialog
            tapIn(d, R.id.custom_date_day)
            d.findViewById<NumberPicker>(R.id.custom_date_select_time).value = 2
            tapIn(d, R.id.dialog_custom_date_sure)
            assertFalse(r.findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked)
            tap(r, R.id.tv_right_title)
        }
        assertEquals("2天前提醒", text(add, R.id.add_schedule_remind_title))
        // A single reminder shows its own time: 8:30 on day 3 minus 2 days gives 8:30 on day 1.
        assertEquals(stamp(day(1, 8, 30)), text(add, R.id.add_schedule_remind))
        // The reminder list is hidden when only one reminder is set.
        assertEquals(View.GONE, add.findViewById<View>(R.id.rcv_add_schedule).visibility)
    }

    @Test
    fun saveRules_newIdFollowsTheStoredCounterAndDailySetsEveryWeekday() {
        // Stores a schedule with id 5 and sets the id counter to match.
        ScheduleUtils.insertSchedule(Config.createNewSchedule().apply { id = 5; content = "旧"; date = "2024年01月02日" })
        Config.scheduleId = 5
        openAdd()
        sub(R.id.add_schedule_repeat, RepeatSettingActivity::class.java) { r ->
            tap(r, R.id.schedule_repeat_radio_two); tap(r, R.id.tv_right_title)
        }
        assertEquals("每天", text(add, R.id.add_schedule_repeat))
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("跑步")
        tap(add, R.id.tv_right_title)
        // The new schedule takes the id after the stored counter: 6.
        assertEquals(listOf(5, 6), ScheduleUtils.getScheduleList().map { it.id })
        // Daily is stored as repeatSetting 1, with every weekday's bit in days.
        ScheduleUtils.getScheduleWithId(6)!!.run { assertEquals(1, repeatSetting); assertEquals(Config.EVERYDAY_BIT, days) }
        // Saving moved the stored counter on to the id it used.
        assertEquals(6, Config.scheduleId)
    }
}
