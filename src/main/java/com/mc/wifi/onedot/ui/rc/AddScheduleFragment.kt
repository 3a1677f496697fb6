/*
 * Drives a screen for creating or editing one schedule. It loads a Schedule into begin and end
 * date fields, a reminder list, a repeat code, a category and remarks, and redraws their labels.
 * The user changes each of these through date dialogs or separate setting screens, and on save
 * everything is written back into the same Schedule. initScheduleData must run before initData,
 * because schedule is lateinit and initData reads its id. Setting-screen results arrive in
 * onActivityResult keyed by the companion request codes, and category changes arrive over EventBus
 * between initView and onDestroy.
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTFragment
import com.mc.wifi.onedot.util.RxUtils
import com.mc.wifi.onedot.util.ToastUtils
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_add_schedule.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddScheduleFragment :BaseYDTFragment(){
    /**
     * Repeat code read by initRepeatState. Going by the labels each case sets: 0 none, 1 daily, 2
     * weekly, 3 monthly, 4 yearly, 5 lunar monthly, 6 lunar yearly.
     */
    private var repeatState: Int = 0
    /**
     * Pads only the minute to two digits, e.g. minute 5 shows as "05" in "9:05". Years, months,
     * days and hours are shown unpadded.
     */
    private var decimalFormat = DecimalFormat("00")
    /**
     * Begin fields hold the month as 1–12 (Calendar.MONTH plus one), not Calendar's zero-based
     * month.
     */
    private var mBeginYear: Int = 0
    private var mBeginMonth: Int = 0
    private var mBeginDay: Int = 0
    private var mBeginHour: Int = 0
    private var mBeginMinute: Int = 0
    /**
     * End fields are all 0 when there is no end time. dealData shows end text only when year,
     * month and day are all above 0, and both date dialogs reset all five to 0.
     */
    private var mEndYear: Int = 0
    private var mEndMonth: Int = 0
    private var mEndDay: Int = 0
    private var mEndHour: Int = 0
    private var mEndMinute: Int = 0
    /**
     * Reminder entries. A size of 0, 1 or more picks the display branch in initScheduleRemind. The
     * list is replaced whole from the schedule in dealData and from the reminder screen's result.
     */
    private var remindList: MutableList<RemindSettingBean>? = arrayListOf()
    /**
     * One Calendar is shared by initData and initScheduleRemind. It starts at the fragment's
     * construction time, and initScheduleRemind overwrites its time with a computed reminder
     * moment. That is why initData reads the current date from it before calling
     * initScheduleRemind.
     */
    private val calendar = Calendar.getInstance()
    private lateinit var schedule: Schedule
    private var addScheduleListAdapter: AddScheduleListAdapter? = null
    private var beginEndSettingDateDialog: BeginEndSettingDateDialog? = null
    /**
     * Id written to the schedule on save: the existing id when editing, or the new one picked in
     * initData.
     */
    private var selectId: Int = 0

    /**
     * Must run before initData reads schedule. toAddSchedule later fills in this same object and
     * passes it to ScheduleUtils.insertSchedule.
     */
    fun initScheduleData(schedule: Schedule){
        this.schedule = schedule
    }

    /**
     * Day bitmask saved as schedule.days. initRepeatState sets it, and toAddSchedule replaces it
     * with a today or tomorrow bit when it is still 0 at save.
     */
    private var selectDays: Int = 0
    /**
     * Stays -1 until a category is loaded from the schedule or returned by the category screen.
     */
    private var categoryId = -1
    private var categoryString = ""
    private var remarkString = ""

    companion object {
        /**
         * Request codes tell onActivityResult which setting screen returned.
         */
        const val REQUEST_CODE_REMINDER_SETTING = 10001
        const val REQUEST_CODE_REPEAT_SETTING = 10002
        const val REQUEST_CODE_CATEGORY_SETTING = 10003
        const val REQUEST_CODE_REMARKS_SETTING = 10004
    }

    override fun setLayoutResId(): Int {
        return R.layout.activity_add_schedule
    }
    @SuppressLint("SetTextI18n")
    override fun initData() {
        // An id of 0 marks a schedule not yet saved. Such a schedule starts at the current time,
        // with one on-time reminder and no end time.
        if (schedule.id == 0){
            // E.g. with no stored schedules the new id is 1; otherwise, if Config.scheduleId is 7,
            // it is 8.
            selectId = if (ScheduleUtils.getScheduleList().size==0) 1 else Config.scheduleId+1
            mBeginYear = calendar.get(Calendar.YEAR)
            mBeginMonth = calendar.get(Calendar.MONTH) + 1
            mBeginDay = calendar.get(Calendar.DAY_OF_MONTH)
            mBeginHour = calendar.get(Calendar.HOUR_OF_DAY)
            mBeginMinute = calendar.get(Calendar.MINUTE)
            add_schedule_begin_time_date.setText("${mBeginYear}-${mBeginMonth}-${mBeginDay}  ${mBeginHour}:${decimalFormat.format(mBeginMinute)}")
            // Type 2 is the on-time reminder in initScheduleRemind. repeatState and selectDays
            // stay 0 in this branch, which does not set the repeat label.
            remindList!!.add(RemindSettingBean(2,0))
            initScheduleRemind()
        }else{
            selectId = schedule.id
            add_schedule_edit.setText(schedule.content)
            // Editing: the stored begin and end values go through dealData, which also pulls
            // reminders, repeat, category and remarks from schedule.
            dealData(schedule.beginYear,schedule.beginMonth,schedule.beginDay,schedule.beginHour,schedule.beginMinute,
                schedule.endYear,schedule.endMonth,schedule.enDay,schedule.endHour,schedule.endMinute)

        }
    }

    /**
     * Parameters shadow the fields, hence the this. prefixes. Reminder and repeat labels are
     * redrawn last because both depend on the begin date just stored.
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(mBeginYear: Int,mBeginMonth:Int,mBeginDay:Int,mBeginHour:Int,mBeginMinute:Int
                         ,mEndYear:Int,mEndMonth:Int,mEndDay:Int,mEndHour:Int,mEndMinute:Int) {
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

        add_schedule_begin_time_date.text = "${this.mBeginYear}-${this.mBeginMonth}-${this.mBeginDay}  ${this.mBeginHour}:${decimalFormat.format(this.mBeginMinute)}"
        if (this.mEndYear>0 && this.mEndMonth>0 && this.mEndDay>0){
            add_schedule_end_time_date.text = "${this.mEndYear}-${this.mEndMonth}-${this.mEndDay}  ${this.mEndHour}:${decimalFormat.format(this.mEndMinute)}"
        }
        remindList = schedule.remindList
        repeatState = schedule.repeatSetting
        categoryId = schedule.categoryId
        categoryString = schedule.categoryString
        remarkString = schedule.remarksString

        // An empty category string shows a fixed "unclassified" label instead of a blank.
        if (TextUtils.isEmpty(categoryString)){
            add_schedule_type.text = "未分类"
        }else{
            add_schedule_type.text = categoryString
        }

        add_schedule_remarks.text = remarkString

        initScheduleRemind()
        initRepeatState(repeatState)
    }

    /**
     * Sets the repeat label and selectDays for a repeat code from the current begin date. A code
     * outside 0–6 leaves the label untouched, with selectDays 0.
     */
    @SuppressLint("SetTextI18n")
    fun initRepeatState(state:Int) {
       // Only daily and weekly repeats keep weekday bits; a weekly choice's bits do not outlive it.
       selectDays = 0
       when(state){
           0 -> {
               selectDays = 0
               add_schedule_repeat.text = "不重复"
           }
           1 -> {
               selectDays = Config.EVERYDAY_BIT
               add_schedule_repeat.text = "每天"
           }
           2 -> {
               // getWeek's weekday name picks exactly one bit, so a weekly schedule stores only
               // the begin date's weekday. E.g. a Monday name gives MONDAY_BIT.
               val week = DateUtils.getWeek(mBeginYear, mBeginMonth, mBeginDay)
               if (week != null) {
                   when (week) {
                       "周日" -> selectDays = Config.SUNDAY_BIT
                       "周一" -> selectDays = Config.MONDAY_BIT
                       "周二" -> selectDays = Config.TUESDAY_BIT
                       "周三" -> selectDays = Config.WEDNESDAY_BIT
                       "周四" -> selectDays = Config.THURSDAY_BIT
                       "周五" -> selectDays = Config.FRIDAY_BIT
                       "周六" -> selectDays = Config.SATURDAY_BIT
                       else -> selectDays = 0
                   }
               }else{
                   selectDays = 0
               }
               add_schedule_repeat.text = "每${week}"
           }
           3 -> {
               // Monthly and yearly labels use the begin month and day, e.g. month 3, day 15 gives
               // the yearly label 每年3月15日. selectDays keeps the 0 set above.
               add_schedule_repeat.text = "每月${mBeginDay}日"
           }
           4 -> add_schedule_repeat.text = "每年${mBeginMonth}月${mBeginDay}日"
           5 -> {
               // lunar[0] and lunar[1] from the lunar conversion are used as the lunar month and
               // day text.
               val lunar = ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
               add_schedule_repeat.text = "农历每月${lunar[1]}号"
           }
           6 -> {
               val lunar = ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
               add_schedule_repeat.text = "农历每年${lunar[0]}${lunar[1]}号"
           }
       }

    }

    /**
     * Redraws the reminder row from remindList and the begin fields. An empty list, or a single
     * type-1 entry, hides the list and shows "no reminder". Any other single entry shows one
     * computed reminder time. Several entries show the list adapter and a count.
     */
    @SuppressLint("SetTextI18n")
    fun initScheduleRemind() {
        // remindList must be non-null here; every !! in this method throws otherwise.
        if (remindList!!.size <= 0){
            rcv_add_schedule.visibility = View.GONE
            add_schedule_remind_view1.setBackgroundColor(requireActivity().resources.getColor(R.color.remind_divider,null))
            add_schedule_remind_title.text = "提醒"
            add_schedule_remind.text = "不提醒"
        }else if (remindList!!.size == 1){
            rcv_add_schedule.visibility = View.GONE
            add_schedule_remind_view1.setBackgroundColor(requireActivity().resources.getColor(R.color.remind_divider,null))
            // A single entry whose type is outside 1–9 leaves the title and time text as they
            // were.
            when(remindList!![0].type){
                1 -> {
                    rcv_add_schedule.visibility = View.GONE
                    add_schedule_remind_view1.setBackgroundColor(requireActivity().resources.getColor(R.color.remind_divider,null))
                    add_schedule_remind_title.text = "提醒"
                    add_schedule_remind.text = "不提醒"
                }
                2 -> {
                    add_schedule_remind_title.text = "正点提醒"
                    add_schedule_remind.text = "${mBeginYear}-${mBeginMonth}-${mBeginDay}  ${mBeginHour}:${decimalFormat.format(mBeginMinute)}"
                }
                3 -> {
                    add_schedule_remind_title.text = "5分钟前提醒"
                    // Types 3–8 pass the begin time minus 5, 10, 30, 60, 1440 or 4320 minutes,
                    // times 60, to addTime. Minutes go into the string unpadded, e.g. "9:5". The
                    // result lands in the shared calendar, and its month is shifted back to 1–12
                    // for display.
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-5*60)
                    add_schedule_remind.text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                4 -> {
                    add_schedule_remind_title.text = "10分钟前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-10*60)
                    add_schedule_remind.text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                5 -> {
                    add_schedule_remind_title.text = "30分钟前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-30*60)
                    add_schedule_remind.text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                6 -> {
                    add_schedule_remind_title.text = "1小时前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-60*60)
                    add_schedule_remind.text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                7 -> {
                    add_schedule_remind_title.text = "1天前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-24*60*60)
                    add_schedule_remind.text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                8 -> {
                    add_schedule_remind_title.text = "3天前提醒"
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-24*60*60*3)
                    add_schedule_remind.text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                9 -> {
                    var minutes = 0
                    // Converts data to minutes by customType: 1 minutes, 2 hours (×60), 3 days
                    // (×1440). E.g. data 2 with customType 2 gives 120 minutes and an offset of
                    // -7200. Any other customType keeps 0 minutes and the old title, so the shown
                    // time equals the begin time.
                    when(remindList!![0].customType){
                        1 -> {
                            add_schedule_remind_title.text = "${remindList!![0].data}分钟前提醒"
                            minutes = remindList!![0].data
                        }
                        2 -> {
                            add_schedule_remind_title.text = "${remindList!![0].data}小时前提醒"
                            minutes = remindList!![0].data*60
                        }
                        3 -> {
                            add_schedule_remind_title.text = "${remindList!![0].data}天前提醒"
                            minutes = remindList!![0].data*60*24
                        }
                    }
                    calendar.time = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-minutes*60)
                    add_schedule_remind.text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
            }
        }else{
            // The adapter receives the begin date before the list. If initView has not yet created
            // the adapter, the safe calls skip both steps.
            rcv_add_schedule.visibility = View.VISIBLE
            add_schedule_remind_view1.setBackgroundColor(requireActivity().resources.getColor(R.color.remind_divider_list,null))
            add_schedule_remind_title.text = "提醒次数"
            add_schedule_remind.text = "${remindList!!.size}次"
            addScheduleListAdapter?.setBeginDate(mBeginYear,mBeginMonth,mBeginDay,mBeginHour,mBeginMinute)
            addScheduleListAdapter?.setList(remindList)
        }
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun initView() {
        // Registered here and unregistered in onDestroy, so onEvent only runs between the two.
        EventBus.getDefault().register(this)
        add_schedule_edit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Removes every ASCII space as it is typed or pasted; tabs and newlines stay. Setting
            // the text fires this callback again, but the new text has no space, so the repeat
            // stops there. The text before start already had no spaces, so start stays within the
            // shorter text. E.g. typing a space after "abc" gives start 3, text "abc" and cursor
            // 3.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val s = s.toString()
                if(s.contains(" ")){
                    val list = s.split(" ")
                    val buffer = StringBuffer()
                    list.forEach {
                        buffer.append(it)
                    }
                    add_schedule_edit?.setText(buffer.toString())
                    add_schedule_edit?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        add_schedule_edit?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Stops the parent from taking the gesture while the field is touched. During a
                // move the field is unfocusable; on release, focus and parent interception come
                // back. Returning false lets the EditText still handle each event itself.
                v.parent.requestDisallowInterceptTouchEvent(true)
                // ACTION_MASK drops the pointer-index bits, so multi-touch events still match
                // these cases.
                when (event.action.and(MotionEvent.ACTION_MASK)) {
                    MotionEvent.ACTION_MOVE->{
                        add_schedule_edit?.isFocusable = false
                    }
                    MotionEvent.ACTION_UP -> {
                        add_schedule_edit?.isFocusable = true
                        add_schedule_edit?.isFocusableInTouchMode = true
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                return false
            }

        })

        // Dialog mode 1 edits the begin time; the current begin and end values are both handed to
        // it.
        RxUtils.doubleClick(add_schedule_begin_time_date, object : RxUtils.OnEvent{
            override fun onEventClick() {
                beginEndSettingDateDialog = BeginEndSettingDateDialog(requireContext(),
                        1,
                        mBeginYear,
                        mBeginMonth,
                        mBeginDay,
                        mBeginHour,
                        mBeginMinute,
                        mEndYear,
                        mEndMonth,
                        mEndDay,
                        mEndHour,
                        mEndMinute)

                beginEndSettingDateDialog?.setOnSelectButtonListener(object : BeginEndSettingDateDialog.OnSelectButtonListener {
                    override fun sure(hasEnd: Boolean,
                                      year: Int,
                                      month: Int,
                                      day: Int,
                                      hour: Int,
                                      minute: Int,
                                      clearEnd: Boolean) {

                        // hasEnd is not read here. The begin time feeds both the reminder times
                        // and the repeat label and bits, so both are rebuilt after it changes.
                        mBeginYear = year
                        mBeginMonth = month
                        mBeginDay = day
                        mBeginHour = hour
                        mBeginMinute = minute
                        add_schedule_begin_time_date.text = "${mBeginYear}-${mBeginMonth}-${mBeginDay}  ${mBeginHour}:${decimalFormat.format(mBeginMinute)}"
                        // clearEnd returns the end time to the all-zero "no end" state.
                        if (clearEnd){
                            mEndYear = 0
                            mEndMonth = 0
                            mEndDay = 0
                            mEndHour = 0
                            mEndMinute = 0
                            add_schedule_end_time_date.text = ""
                        }

                        initScheduleRemind()
                        initRepeatState(repeatState)
                    }
                })
                beginEndSettingDateDialog?.show()
            }

        })

        // Dialog mode 2 edits the end time, and hasEnd false clears it to zeros. Reminders and
        // repeat do not read the end time, so nothing else is redrawn.
        RxUtils.doubleClick(add_schedule_end_time_date, object : RxUtils.OnEvent{
            override fun onEventClick() {
                beginEndSettingDateDialog = BeginEndSettingDateDialog(requireContext(),
                        2,
                        mBeginYear,
                        mBeginMonth,
                        mBeginDay,
                        mBeginHour,
                        mBeginMinute,
                        mEndYear,
                        mEndMonth,
                        mEndDay,
                        mEndHour,
                        mEndMinute)

                beginEndSettingDateDialog?.setOnSelectButtonListener(object : BeginEndSettingDateDialog.OnSelectButtonListener {
                    override fun sure(hasEnd: Boolean,
                                      year: Int,
                                      month: Int,
                                      day: Int,
                                      hour: Int,
                                      minute: Int,
                                      clearEnd: Boolean) {
                        if (hasEnd){
                            mEndYear = year
                            mEndMonth = month
                            mEndDay = day
                            mEndHour = hour
                            mEndMinute = minute
                            add_schedule_end_time_date.text = "${mEndYear}-${mEndMonth}-${mEndDay}  ${mEndHour}:${decimalFormat.format(mEndMinute)}"
                        }else{
                            mEndYear = 0
                            mEndMonth = 0
                            mEndDay = 0
                            mEndHour = 0
                            mEndMinute = 0
                            add_schedule_end_time_date.text = ""
                        }
                    }
                })
                beginEndSettingDateDialog?.show()
            }

        })

        RxUtils.doubleClick(add_schedule_remind, object : RxUtils.OnEvent{
            override fun onEventClick() {
                // Sends the current reminder list to the reminder screen; its result replaces
                // remindList in onActivityResult.
                ReminderSettingActivity.actionStart(requireActivity(),REQUEST_CODE_REMINDER_SETTING,remindList)
            }

        })

        RxUtils.doubleClick(add_schedule_repeat, object : RxUtils.OnEvent{
            override fun onEventClick() {
                // Passes the begin date along with the current repeat code.
                RepeatSettingActivity.actionStart(requireActivity(),REQUEST_CODE_REPEAT_SETTING,repeatState,mBeginYear,mBeginMonth,mBeginDay)
            }

        })

        RxUtils.doubleClick(add_schedule_type, object : RxUtils.OnEvent{
            override fun onEventClick() {
                CategorySettingActivity.actionStart(requireActivity(),REQUEST_CODE_CATEGORY_SETTING,categoryId,categoryString)
            }

        })

        RxUtils.doubleClick(add_schedule_remarks, object : RxUtils.OnEvent{
            override fun onEventClick() {
                RemarksSettingActivity.actionStart(requireActivity(),REQUEST_CODE_REMARKS_SETTING,remarkString)
            }

        })


        // The adapter is created only here, at the end of initView; initScheduleRemind reaches it
        // through safe calls.
        rcv_add_schedule.layoutManager = LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false)
        addScheduleListAdapter = AddScheduleListAdapter()
        rcv_add_schedule.adapter = addScheduleListAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch needs RESULT_OK, so a cancelled screen leaves the current value unchanged.
        if (requestCode == REQUEST_CODE_REMINDER_SETTING && resultCode == Activity.RESULT_OK){
            // The returned list replaces remindList whole, then the reminder row is redrawn.
            remindList = data?.getStringArrayListExtra("remindSettingList") as ArrayList<RemindSettingBean>
            initScheduleRemind()
        }else if (requestCode == REQUEST_CODE_REPEAT_SETTING && resultCode == Activity.RESULT_OK){
            // Falls back to 0 (no repeat) when the extra is absent. initRepeatState then
            // recomputes selectDays and the label.
            repeatState = data!!.getIntExtra("repeatSettingState",0)
            initRepeatState(repeatState)
        }else if (requestCode == REQUEST_CODE_CATEGORY_SETTING && resultCode == Activity.RESULT_OK){
            // The id falls back to 0 when absent. The category string extra must be present, or !!
            // throws.
            categoryId = data!!.getIntExtra("categoryId",0)
            categoryString = data.getStringExtra("categoryString")!!
            add_schedule_type.text = categoryString
        }else if (requestCode == REQUEST_CODE_REMARKS_SETTING && resultCode == Activity.RESULT_OK){
            remarkString = data?.getStringExtra("remarkString")!!
            add_schedule_remarks.text = remarkString
        }
    }

    /**
     * Pairs with the register call in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(category: CategorySettingBean){
        // Only a change to the selected category updates the label. The name is looked up again by
        // id, and becomes an empty string when getCategoryWithId returns null.
        if (category.id == categoryId){
            categoryString = ScheduleUtils.getCategoryWithId(category.id)?.data ?: ""
            add_schedule_type.text = categoryString
        }
    }

    /**
     * Rejects content that is blank after trimming and fills in a day bit if none was chosen. It
     * then writes every field into schedule, inserts it, posts the string event "addSchedule" and
     * finishes the host activity.
     */
    fun toAddSchedule(){
        var content = add_schedule_edit.text.toString()
        content = content.trim()
        if (TextUtils.isEmpty(content)){
            ToastUtils.showShort("内容不能为空")
            return
        }

        // A schedule that does not repeat stores TODAY_BIT when its time of day is later than
        // Config.getCurrentDayMinutes(), and TOMORROW_BIT otherwise.
        if (selectDays <= 0){
            // E.g. a 9:30 begin is 570 minutes; if getCurrentDayMinutes returns 600, the test
            // fails and TOMORROW_BIT is stored. Monthly, yearly and lunar repeats also reach this
            // branch, because initRepeatState leaves their selectDays at 0.
            selectDays = if ((mBeginHour*60+mBeginMinute) > Config.getCurrentDayMinutes()){
                Config.TODAY_BIT
            }else{
                Config.TOMORROW_BIT
            }
        }

        // The id counter advances only when a schedule is actually saved; the empty-content return
        // above leaves it untouched, and saving an edited schedule does not move it back.
        Config.scheduleId = maxOf(Config.scheduleId, selectId)
        // date holds the begin day as year年month月day日. timeInMinutes is hour*60+minute, e.g. 9:30
        // gives 570.
        schedule.date = "${mBeginYear}年${mBeginMonth}月${mBeginDay}日"
        schedule.id = selectId
        schedule.timeInMinutes = mBeginHour*60+mBeginMinute
        schedule.days = selectDays
        schedule.content = content
        schedule.beginYear = mBeginYear
        schedule.beginMonth = mBeginMonth
        schedule.beginDay = mBeginDay
        schedule.beginHour = mBeginHour
        schedule.beginMinute = mBeginMinute
        schedule.endYear = mEndYear
        schedule.endMonth = mEndMonth
        schedule.enDay = mEndDay
        schedule.endHour = mEndHour
        schedule.endMinute = mEndMinute
        schedule.remindList = remindList
        schedule.repeatSetting = repeatState
        // A category id of -1 is saved as-is when no category was ever chosen.
        schedule.categoryId = categoryId
        schedule.categoryString = categoryString
        schedule.remarksString = remarkString
        ScheduleUtils.insertSchedule(schedule)
        // String subscribers receive "addSchedule" only after insertSchedule has returned.
        EventBus.getDefault().post("addSchedule")
        requireActivity().finish()
    }

}
