/*
 * Shows one saved schedule read-only: its title, its start and optional end time with weekday, its
 * reminder, its repeat rule and its category, with controls to edit it, delete it or toggle its
 * reminder switch. A caller hands the schedule over through the companion's static field. When
 * that field was never set, initData loads the schedule by the id in the Intent. dealData then
 * copies the dates into fields and fills the reminder, repeat and category labels in that order.
 * The switch state lives in schedule.iSign, and each toggle writes the whole schedule back through
 * ScheduleUtils.updateSchedule; for repeating schedules the toggle goes through
 * ScheduleRepeatDialog first.
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.util.RxUtils
import com.mc.wifi.onedot.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_schedule_details.*
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * BaseYDTActivity's hooks drive the screen: setLayoutId supplies the layout, initView wires the
 * header and click handlers, and initData fills the labels. The handlers read the companion
 * schedule only when tapped, so by then initData must have populated it.
 */
class ScheduleDetailsActivity : BaseYDTActivity() {

    companion object {
        /**
         * The schedule is handed over through this static field. Its id also goes in the Intent,
         * so that a screen recreated after the process was killed reads it again from storage.
         */
        fun actionStart(activity: Context, schedule: Schedule) {
            // The field outlives this screen. Because isSet stays true for the rest of the
            // process, a later launch that does not go through actionStart still sees the last
            // schedule assigned here.
            this.schedule = schedule
            activity.startActivity(Intent(activity, ScheduleDetailsActivity::class.java).putExtra(Config.SCHEDULE_ID, schedule.id))
        }

        /**
         * Shared by every instance of the screen. initData assigns it only while it is
         * uninitialized, and the edit, delete and toggle handlers all act on this same object.
         */
        lateinit var schedule: Schedule
        /**
         * Checks the lateinit backing field, because reading schedule before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        private val isSet get() = ::schedule.isInitialized
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_schedule_details
    }

    /**
     * A new dialog is built on every delete or repeat-toggle tap, so each one captures the current
     * isRepeat and switch state.
     */
    private var scheduleDeleteDialog: ScheduleDeleteDialog? = null
    private var scheduleRepeatDialog: ScheduleRepeatDialog? = null
    /**
     * Copies of the schedule's start and end parts, set by dealData. initScheduleRemind and
     * initRepeatState read these rather than the schedule, so dealData assigns them before calling
     * either method.
     */
    private var mBeginYear: Int = 0
    private var mBeginMonth: Int = 0
    private var mBeginDay: Int = 0
    private var mBeginHour: Int = 0
    private var mBeginMinute: Int = 0
    private var mEndYear: Int = 0
    private var mEndMonth: Int = 0
    private var mEndDay: Int = 0
    private var mEndHour: Int = 0
    private var mEndMinute: Int = 0
    /**
     * Starts empty, which the reminder label would show as no reminder; dealData replaces it with
     * schedule.remindList.
     */
    private var remindList: List<RemindSettingBean>? = ArrayList()
    private var repeatState = 0  //0= 不重复  1=天  2=周  3=月  4=年  5=农历月  6=农历年
    private var categoryState: Int = -1
    private var remarkString = ""
    /**
     * True when repeatSetting is above 0. It decides whether toggling the reminder goes through
     * ScheduleRepeatDialog, and it is passed to the delete dialog.
     */
    private var isRepeat = false

    /**
     * Stores the start and end parts in fields, pulls the reminder, repeat, category and remark
     * values from schedule, then writes the time block. The hour is left unpadded and the minute
     * goes through decimalFormat, so hour 9 and minute 5 show as 9:05.
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(
        mBeginYear: Int,
        mBeginMonth: Int,
        mBeginDay: Int,
        mBeginHour: Int,
        mBeginMinute: Int,
        mEndYear: Int,
        mEndMonth: Int,
        mEndDay: Int,
        mEndHour: Int,
        mEndMinute: Int
    ) {
        this.mBeginYear = mBeginYear
        this.mBeginMonth = mBeginMonth
        this.mBeginDay = mBeginDay
        this.mBeginHour = mBeginHour
        this.mBeginMinute = mBeginMinute
        this.mEndYear = mEndYear
        this.mEndMonth = mEndMonth
        this.mEndDay = mEndDay
        this.mEndHour = mEndHour
        this.mEndMinute = mEndMinute
        remindList = schedule.remindList
        repeatState = schedule.repeatSetting
        categoryState = schedule.categoryId
        remarkString = schedule.remarksString

        // Year, month and day are printed as stored, without padding, followed by the weekday from
        // DateUtils.getWeek, two spaces, the time and the start suffix.
        val begin = "${mBeginYear}-${mBeginMonth}-$mBeginDay ${
            DateUtils.getWeek(
                mBeginYear,
                mBeginMonth,
                mBeginDay
            )
        }  $mBeginHour:${decimalFormat.format(mBeginMinute)}开始"
        // The end line appears unless the end date is zeros (no end), as on the add screen; an
        // end at hour 0 or minute 0 is shown.
        if (mEndYear > 0 && mEndMonth > 0 && mEndDay > 0) {
            val end = "${mEndYear}-${mEndMonth}-$mEndDay ${
                DateUtils.getWeek(
                    mEndYear,
                    mEndMonth,
                    mEndDay
                )
            }  $mEndHour:${decimalFormat.format(mEndMinute)}结束"
            // Start and end share one view on two lines.
            schedule_details_time.text = "$begin\n$end"
        } else {
            schedule_details_time.text = begin
        }
        // 提醒
        initScheduleRemind()
        // 重复提醒状态
        initRepeatState(repeatState)
        // 设置日程类型
        if (TextUtils.isEmpty(schedule.categoryString)) {
            schedule_details_category_tip.visibility = View.GONE
        } else {
            schedule_details_category_tip.visibility = View.VISIBLE
            schedule_details_category_tip.text = schedule.categoryString
        }

    }


    /**
     * Describes only the first entry of remindList. Type 1 reads as no reminder and type 2 shows
     * the start time itself. Types 3 to 8 subtract from the start a fixed number of seconds
     * matching each label, such as -300 for five minutes or -86400 for one day, then print the
     * resulting moment.
     */
    @SuppressLint("SetTextI18n")
    private fun initScheduleRemind() {
        // An empty list falls back to the no-reminder text, the same as type 1.
        if (remindList!!.size <= 0) {
            schedule_details_remind_tip.text = "提醒"
            schedule_details_remind_time.text = "不提醒"
        } else if (remindList!!.size >= 1) {
            when (remindList!![0].type) {
                1 -> {
                    schedule_details_remind_tip.text = "提醒"
                    schedule_details_remind_time.text = "不提醒"
                }
                2 -> {
                    schedule_details_remind_tip.text = "正点提醒"
                    schedule_details_remind_time.text =
                        "$mBeginYear-${mBeginMonth}-$mBeginDay  $mBeginHour:${decimalFormat.format(
                            mBeginMinute
                        )}"
                }
                3 -> {
                    schedule_details_remind_tip.text = "5分钟前提醒"
                    // The start is rebuilt as an unpadded date and time string for
                    // DateUtils.addTime, and the shared calendar then holds the shifted moment. A
                    // start at 0:03 shifted by -300 lands at 23:58, and the printout shows the
                    // previous day's date.
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -300)
                    // Calendar.MONTH is zero-based, hence the +1 when printing.
                    schedule_details_remind_time.text =
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DAY_OF_MONTH
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                            Calendar.MINUTE))}"
                }
                4 -> {
                    schedule_details_remind_tip.text = "10分钟前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -600)
                    schedule_details_remind_time.text =
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DAY_OF_MONTH
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                            Calendar.MINUTE))}"
                }
                5 -> {
                    schedule_details_remind_tip.text = "30分钟前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -1800)
                    schedule_details_remind_time.text =
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DAY_OF_MONTH
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                            Calendar.MINUTE))}"
                }
                6 -> {
                    schedule_details_remind_tip.text = "1小时前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -3600)
                    schedule_details_remind_time.text =
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DAY_OF_MONTH
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                            Calendar.MINUTE))}"
                }
                7 -> {
                    schedule_details_remind_tip.text = "1天前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -86400)
                    schedule_details_remind_time.text =
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DAY_OF_MONTH
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                            Calendar.MINUTE))}"
                }
                8 -> {
                    schedule_details_remind_tip.text = "3天前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -259200)
                    schedule_details_remind_time.text =
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DAY_OF_MONTH
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                            Calendar.MINUTE))}"
                }
                9 -> {
                    // For all three custom units, times is counted in minutes.
                    var times = 0
                    when (remindList!![0].customType) {
                        1 -> {
                            schedule_details_remind_tip.text = "${remindList!![0].data}分钟前提醒"
                            times = remindList!![0].data
                        }
                        2 -> {
                            schedule_details_remind_tip.text = "${remindList!![0].data}小时前提醒"
                            // Hours become minutes: data 2 gives 120.
                            times = remindList!![0].data * 60
                        }
                        3 -> {
                            schedule_details_remind_tip.text = "${remindList!![0].data}天前提醒"
                            // Days become minutes: data 3 gives 3 * 60 * 24 = 4320.
                            times = remindList!![0].data * 60 * 24
                        }
                        else -> {
                        }

                    }
                    // Minutes become negative seconds for addTime, so 120 minutes passes -7200. An
                    // unknown customType leaves times at 0 and the tip text untouched, so the
                    // printed time equals the start.
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -(times * 60))
                    schedule_details_remind_time.text =
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                            Calendar.DAY_OF_MONTH
                        )}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                            Calendar.MINUTE))}"
                }
                else -> {
                }
            }
        }
    }

    /**
     * Maps repeatState to the repeat label. The weekly rule quotes the start weekday, the monthly
     * and yearly rules quote the start day and month, and an unknown code leaves the label
     * unchanged.
     */
    private fun initRepeatState(repeatState: Int) {
        when (repeatState) {
            0 -> {
                // 不重复
                schedule_details_repeat_tip.text = "不重复"
            }
            1 -> {
                schedule_details_repeat_tip.text = "每天"
            }
            2 -> {
                schedule_details_repeat_tip.text = "每${
                    DateUtils.getWeek(
                        mBeginYear,
                        mBeginMonth,
                        mBeginDay
                    )
                }"
            }
            3 -> {
                schedule_details_repeat_tip.text = "每月${mBeginDay}日"
            }
            4 -> {
                schedule_details_repeat_tip.text = "每年${mBeginMonth}月${mBeginDay}日"
            }
            5 -> {
                // Both lunar rules convert the start date with ZSLunarUtil.solarToLunar and splice
                // elements of the returned array into the label: rule 5 uses element 1, rule 6
                // uses elements 0 and 1.
                val data = ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                schedule_details_repeat_tip.text = "农历每月${data[1]}号"
            }
            6 -> {
                val data = ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                schedule_details_repeat_tip.text = "农历每年${data[0]}${data[1]}号"
            }
            else -> {
            }
        }
    }


    /**
     * 删除日程的 dialog
     */
    private fun initScheduleDeleteDialog() {
        // isRepeat is handed to the dialog. Confirming removes the schedule through
        // deleteScheduleList and closes the screen, whose contents then refer to a deleted
        // schedule.
        scheduleDeleteDialog = ScheduleDeleteDialog(this, isRepeat)
        scheduleDeleteDialog?.setOnSelectButtonListener(object :
            ScheduleDeleteDialog.OnSelectButtonListener {
            override fun sure() {
                ScheduleUtils.deleteScheduleList(schedule)
                finish()
            }
        })
        scheduleDeleteDialog?.show()

    }

    /**
     * 重复日程 的 dialog
     */
    private fun initScheduleRepeatDialog(iSign: Boolean) {
        // iSign is the switch state at the moment of the tap, and the listener's callbacks receive
        // a value named the same way.
        scheduleRepeatDialog = ScheduleRepeatDialog(this, iSign)
        scheduleRepeatDialog?.setOnSelectButtonListener(object :
            ScheduleRepeatDialog.OnSelectButtonListener {
            // Confirming stores the inverse: a switch that was on becomes off, both in the view
            // and in schedule.iSign, and the schedule is then saved.
            override fun sure(iSign: Boolean) {
                schedule_details_tip_switch.isSelected = !iSign
                schedule.iSign = !iSign
                ScheduleUtils.updateSchedule(schedule)
            }

            // Cancelling rewrites the received value and still saves the schedule, so
            // schedule.iSign matches the switch on either path.
            override fun cancel(iSign: Boolean) {
                schedule_details_tip_switch.isSelected = iSign
                schedule.iSign = iSign
                ScheduleUtils.updateSchedule(schedule)
            }
        })
        scheduleRepeatDialog?.show()

    }

    /**
     * When no schedule was handed over, the Intent id is looked up, and a missing extra reads as
     * 0. A null result finishes the screen before any view is filled.
     */
    override fun initData() {
        if (!isSet) {
            schedule = ScheduleUtils.getScheduleWithId(intent.getIntExtra(Config.SCHEDULE_ID, 0)) ?: return finish()
        }
        schedule_details_name.text = schedule.content
        isRepeat = schedule.repeatSetting > 0
        dealData(
            schedule.beginYear,
            schedule.beginMonth,
            schedule.beginDay,
            schedule.beginHour,
            schedule.beginMinute,
            schedule.endYear,
            schedule.endMonth,
            schedule.enDay,
            schedule.endHour,
            schedule.endMinute
        )
        // The switch shows schedule.iSign directly, and each toggle path below updates both
        // together.
        schedule_details_tip_switch.isSelected = schedule.iSign
    }

    /**
     * Sets up the header and binds the same toggle behaviour to both the switch and its label, so
     * tapping either one toggles the reminder.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, schedule_details_rl_top)
        StatusBarUtil.darkMode(this, true)
        schedule_details_tv_title.text = "日程详情"
        schedule_details_tv_right_title.text = " 编辑 "
        schedule_details_tv_right_title.setTextColor(resources.getColor(R.color.color13, null))
        schedule_details_iv_back.setOnClickListener {
            finish()
        }
        RxUtils.doubleClick(schedule_details_tv_right_title, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Hands the current schedule to AddActivity with 0 and closes this screen, so
                // returning from the edit screen does not land on details built before the edit.
                AddActivity.actionStartSchedule(this@ScheduleDetailsActivity, 0, schedule)
                finish()
            }
        })

        RxUtils.doubleClick(schedule_details_delete, object : RxUtils.OnEvent {
            override fun onEventClick() {
                initScheduleDeleteDialog()
            }
        })

        RxUtils.doubleClick(schedule_details_tip_switch, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Repeating schedules ask through the dialog first; the others flip iSign at once.
                if (isRepeat) {
                    initScheduleRepeatDialog(schedule_details_tip_switch.isSelected)
                } else {
                    // The switch and schedule.iSign are flipped together, so the view matches what
                    // updateSchedule saves.
                    schedule_details_tip_switch.isSelected = !schedule.iSign
                    schedule.iSign = !schedule.iSign
                    ScheduleUtils.updateSchedule(schedule)
                }
            }
        })
        // Same handler as the switch, bound to its label view.
        RxUtils.doubleClick(schedule_details_switch_tip, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (isRepeat) {
                    initScheduleRepeatDialog(schedule_details_tip_switch.isSelected)
                } else {
                    schedule_details_tip_switch.isSelected = !schedule.iSign
                    schedule.iSign = !schedule.iSign
                    ScheduleUtils.updateSchedule(schedule)
                }
            }
        })
    }

    /**
     * Pads minutes to two digits, so 5 prints as 05. It is declared below the methods but
     * initialised at construction, before any lifecycle call uses it.
     */
    private var decimalFormat = DecimalFormat("00")
    /**
     * One Calendar is reused by every reminder branch, and each branch sets its time before
     * reading fields from it.
     */
    private var calendar: Calendar = Calendar.getInstance()
}
