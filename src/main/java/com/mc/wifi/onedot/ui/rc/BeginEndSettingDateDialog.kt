/*
 * Shows a bottom-anchored, non-cancelable picker dialog for one date and time, and reports the
 * choice through OnSelectButtonListener. onCreate inflates the layout, then initView finds the
 * pickers and fills them from the stored start or end values, or from the current time. It also
 * wires change listeners that refresh the weekday label and the day range. On confirm,
 * ClickListener reads the five pickers and builds "year-month-day hour:minute" strings. It
 * compares the choice with the stored opposite bound through DateUtils, then calls sure or shows a
 * toast; either button dismisses the dialog.
 */
package com.mc.wifi.onedot.ui.rc

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.util.ToastUtils
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar

/**
 * Picks one date and time. Type 1 edits the start (the beginYear..beginMinute fields); any other
 * type edits the end (the endYear..endMinute fields). The fields for the other bound are used
 * only to validate the choice.
 */
class BeginEndSettingDateDialog constructor(
        context: Context,
        private val type: Int = 1,
        private val beginYear: Int,
        private val beginMonth: Int,
        private val beginDay: Int,
        private val beginHour: Int,
        private val beginMinute: Int,
        private val endYear: Int,
        private val endMonth: Int,
        private val endDay: Int,
        private val endHour: Int,
        private val endMinute: Int
) : Dialog(context, R.style.dialog) {

    /**
     * Callback for the confirm button: hasEnd is the checkbox state, and month is 1-based as shown
     * in the month picker.
     */
    interface OnSelectButtonListener {
        /**
         * clearEnd is passed as true only from the start dialog, when the chosen start is not
         * before the stored end.
         */
        fun sure(hasEnd: Boolean, year: Int, month: Int, day: Int, hour: Int, minute: Int, clearEnd: Boolean = false)
    }

    /**
     * Read once at construction, so the fallback defaults use the time the dialog object was
     * created, not the time it is shown.
     */
    private val calendar = Calendar.getInstance()

    /**
     * The picker fields stay null until initView runs; later code reads them with !!, so any use
     * before onCreate throws.
     */
    private var beginEndDateSetDay: NumberPicker? = null
    private var beginEndDateSetMonth: NumberPicker? = null
    private var beginEndDateSetYear: NumberPicker? = null
    /**
     * Set directly or through setOnSelectButtonListener; while it is null, confirm only dismisses
     * the dialog.
     */
    var listener: OnSelectButtonListener? = null
    private var beginEndDateSetTitle: TextView? = null
    /**
     * Hidden in the start dialog; in the end dialog its state is passed as hasEnd and decides
     * whether an end that fails the check is rejected.
     */
    private var beginEndDateSetSwitch: CheckBox? = null
    private var beginEndDateSetToday: TextView? = null
    private var beginEndDateSetHours: NumberPicker? = null
    private var beginEndDateSetMinutes: NumberPicker? = null

    /**
     * Sets the day picker's upper bound from the current year and month, e.g. 2024/2 gives 29,
     * 2023/2 gives 28, 2023/4 gives 30. A month outside 1..12 leaves the bound as it was. It must
     * run after year and month are filled and again whenever either changes.
     */
    private fun initFebruaryDays() {
        //判断是否有29天
        val year = beginEndDateSetYear?.value!!
        if (year % 4 == 0 && beginEndDateSetMonth?.value == 2) {
            beginEndDateSetDay?.maxValue = 29
            return
        }
        if (year % 4 != 0 && beginEndDateSetMonth?.value == 2) {
            beginEndDateSetDay?.maxValue = 28
            return
        }
        if (beginEndDateSetMonth?.value == 1 || beginEndDateSetMonth?.value == 3 ||
                beginEndDateSetMonth?.value == 5 || beginEndDateSetMonth?.value == 7 ||
                beginEndDateSetMonth?.value == 8 || beginEndDateSetMonth?.value == 10 ||
                beginEndDateSetMonth?.value == 12) {
            beginEndDateSetDay?.maxValue = 31
            return
        }
        if (beginEndDateSetMonth?.value == 4 || beginEndDateSetMonth?.value == 6 ||
                beginEndDateSetMonth?.value == 9 || beginEndDateSetMonth?.value == 11) {
            beginEndDateSetDay?.maxValue = 30
            return
        }
    }

    private fun initView() {
        beginEndDateSetTitle = findViewById(R.id.beginEndDateSetTitle)
        beginEndDateSetSwitch = findViewById(R.id.beginEndDateSetSwitch)
        beginEndDateSetYear = findViewById(R.id.beginEndDateSetYear)
        beginEndDateSetMonth = findViewById(R.id.beginEndDateSetMonth)
        beginEndDateSetDay = findViewById(R.id.beginEndDateSetDay)
        beginEndDateSetToday = findViewById(R.id.beginEndDateSetToday)
        beginEndDateSetHours = findViewById(R.id.beginEndDateSetHours)
        beginEndDateSetMinutes = findViewById(R.id.beginEndDateSetMinutes)
        findViewById<View>(R.id.beginEndDateSetCancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.beginEndDateSetSure).setOnClickListener(ClickListener())
        if (type == 1) {
            beginEndDateSetTitle?.text = "设置开始时间"
            beginEndDateSetSwitch?.visibility = View.GONE
            // A date that is not set (year 0) falls back to the current time; a stored hour or
            // minute of 0 is shown as it is.
            beginEndDateSetYear?.value = if (beginYear == 0) calendar.get(Calendar.YEAR) else beginYear
            // Calendar.MONTH counts from 0, so 1 is added to match the picker's 1..12 months.
            beginEndDateSetMonth?.value = if (beginMonth == 0) calendar.get(Calendar.MONTH) + 1 else beginMonth
            beginEndDateSetDay?.value = if (beginDay == 0) calendar.get(Calendar.DATE) else beginDay
            // Hour and minute fall back on the year check, not on their own value, so a stored
            // 0:00 survives.
            beginEndDateSetHours?.value = if (beginYear == 0) calendar.get(Calendar.HOUR_OF_DAY) else beginHour
            beginEndDateSetMinutes?.value = if (beginYear == 0) calendar.get(Calendar.MINUTE) else beginMinute
            // Fills the label beside the date with DateUtils.getWeek's text, because the change
            // listeners only fire on later edits.
            updateTodayState(beginEndDateSetYear!!.value, beginEndDateSetMonth!!.value, beginEndDateSetDay!!.value)
        } else {
            beginEndDateSetTitle?.text = "设置结束时间"
            beginEndDateSetSwitch?.visibility = View.VISIBLE
            beginEndDateSetYear?.value = if (endYear == 0) calendar.get(Calendar.YEAR) else endYear
            beginEndDateSetMonth?.value = if (endMonth == 0) calendar.get(Calendar.MONTH) + 1 else endMonth
            beginEndDateSetDay?.value = if (endDay == 0) calendar.get(Calendar.DATE) else endDay
            beginEndDateSetHours?.value = if (endYear == 0) calendar.get(Calendar.HOUR_OF_DAY) else endHour
            beginEndDateSetMinutes?.value = if (endYear == 0) calendar.get(Calendar.MINUTE) else endMinute
            updateTodayState(beginEndDateSetYear!!.value, beginEndDateSetMonth!!.value, beginEndDateSetDay!!.value)
        }
        // Runs after the initial values are set, so the day range matches the initial month.
        initFebruaryDays()
        beginEndDateSetYear?.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            updateTodayState(beginEndDateSetYear!!.value, beginEndDateSetMonth!!.value, beginEndDateSetDay!!.value)
            initFebruaryDays()
        })
        beginEndDateSetMonth?.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            updateTodayState(beginEndDateSetYear!!.value, beginEndDateSetMonth!!.value, beginEndDateSetDay!!.value)
            initFebruaryDays()
        })
        // A day change cannot change the month's length, so only the label is refreshed.
        beginEndDateSetDay?.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            updateTodayState(beginEndDateSetYear!!.value, beginEndDateSetMonth!!.value, beginEndDateSetDay!!.value)
        })
    }

    /**
     * The defaults of 0 are never used here; every caller passes the current picker values.
     */
    private fun updateTodayState(year: Int = 0, month: Int = 0, day: Int = 0) {
        beginEndDateSetToday?.text = DateUtils.getWeek(year, month, day)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, since findViewById searches this layout.
        setContentView(R.layout.dialog_begin_end_date)
        setCanceledOnTouchOutside(false)
        // With both flags off, neither the back key nor an outside tap closes the dialog; only the
        // two buttons do.
        setCancelable(false)
        val attributes = window!!.attributes
        // Anchors the dialog to the bottom edge at full screen width, with height sized to its
        // content.
        attributes.gravity = Gravity.BOTTOM
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        initView()
    }

    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.beginEndDateSetCancel -> dismiss()
                R.id.beginEndDateSetSure -> {
                    if (listener != null) {
                        val year = beginEndDateSetYear!!.value
                        val month = beginEndDateSetMonth!!.value
                        val day = beginEndDateSetDay!!.value
                        val hours = beginEndDateSetHours!!.value
                        val minute = beginEndDateSetMinutes!!.value
                        // Start dialog: clearEnd is passed as true when isBeforeAndEqual(stored
                        // end, chosen start) holds, and is otherwise left false. The strings are
                        // not zero-padded, e.g. "2024-5-1 9:5". An unset end becomes "0-0-0 0:0".
                        if (type == 1) {
                            // A start time at or after the current end time is reported as an error
                            if (DateUtils.isBeforeAndEqual("$endYear-$endMonth-$endDay $endHour:$endMinute", "$year-$month-$day $hours:$minute")) {
                                listener!!.sure(beginEndDateSetSwitch?.isChecked == true, year, month, day, hours, minute, true)
                            } else {
                                listener!!.sure(beginEndDateSetSwitch?.isChecked == true, year, month, day, hours, minute)
                            }
                        } else {
                            // End dialog: if isBefore(stored start, chosen end) holds, the choice
                            // is reported. Otherwise a checked box shows a toast and reports
                            // nothing, while an unchecked box still reports the choice with hasEnd
                            // false.
                            if (DateUtils.isBefore("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute", "$year-$month-$day $hours:$minute")) {
                                listener!!.sure(beginEndDateSetSwitch?.isChecked == true, year, month, day, hours, minute)
                            } else {
                                if (beginEndDateSetSwitch?.isChecked == true) {
                                    ToastUtils.showShort("结束时间不能早于或等于开始时间")
                                } else {
                                    listener!!.sure(beginEndDateSetSwitch?.isChecked == true, year, month, day, hours, minute)
                                }
                            }
                        }
                    }
                    // Reached on every confirm, including the toast path and a null listener, so
                    // the dialog closes in every case.
                    dismiss()
                }
            }
        }
    }

    /**
     * Same as assigning listener directly; it replaces any earlier listener.
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }
}
