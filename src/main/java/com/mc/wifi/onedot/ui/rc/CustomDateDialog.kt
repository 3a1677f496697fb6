/*
 * Shows a non-cancelable dialog at the bottom of the screen where the user picks a time unit from
 * a radio group and a count from a NumberPicker, then reports the choice through
 * OnSelectButtonListener. The constructor's customType (1 minutes, 2 hours, 3 days) and customTime
 * preselect the unit and value in initView, and later radio changes go through initNumberPicker.
 * The unit is tracked with each RadioButton's isSelected flag, which is set alongside checked
 * state, and the confirm handler reads that flag to choose the code it passes to sure.
 */
package com.mc.wifi.onedot.ui.rc

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import com.mc.wifi.onedot.R
import com.shawnlin.numberpicker.NumberPicker

class CustomDateDialog(activity: Activity, private val customType: Int = 1, private val customTime: Int = 1) : Dialog(activity, R.style.MyDialog) {
    /**
     * These view references stay null until initView runs from onCreate, and every use below
     * dereferences them with !!.
     */
    private var customDateRadioGroup: RadioGroup? = null
    private var customDateRadioMinutes: RadioButton? = null
    private var customDateRadioHour: RadioButton? = null
    private var customDateRadioDay: RadioButton? = null
    private var customDateSelectTime: NumberPicker? = null
    /**
     * It can be assigned directly or through setOnSelectButtonListener, and it must be set before
     * the cancel button is tapped because that path dereferences it with !!.
     */
    var listener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_custom_date)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Anchors the dialog to the bottom edge at full width and content height.
        val params = window!!.attributes
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        initView()
    }

    /**
     * Both buttons get their own instance. The handler branches on the clicked view id, and each
     * branch ends by dismissing the dialog.
     */
    inner class ClickListener : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View) {
            when (v.id) {
                R.id.dialog_custom_date_cancel -> {
                    listener!!.cancel()
                    this@CustomDateDialog.dismiss()
                }

                R.id.dialog_custom_date_sure -> {
                    // With no listener the tap only dismisses. For example, hours selected with
                    // picker value 5 gives sure(2, 5), and if none of the three buttons is
                    // selected, no call is made.
                    listener?.let {
                        // The selected radio button decides the unit: 1 minutes, 2 hours, 3 days
                        if (findViewById<RadioButton>(R.id.custom_date_minutes).isSelected) {
                            listener?.sure(1, customDateSelectTime!!.value)
                        } else if (findViewById<RadioButton>(R.id.custom_date_hour).isSelected) {
                            listener?.sure(2, customDateSelectTime!!.value)
                        } else if (findViewById<RadioButton>(R.id.custom_date_day).isSelected) {
                            listener?.sure(3, customDateSelectTime!!.value)
                        }
                    }

                    this@CustomDateDialog.dismiss()
                }
            }
        }
    }

    private fun initView() {
        customDateRadioGroup = findViewById(R.id.custom_date_radio_group)
        customDateRadioMinutes = findViewById(R.id.custom_date_minutes)
        customDateRadioHour = findViewById(R.id.custom_date_hour)
        customDateRadioDay = findViewById(R.id.custom_date_day)
        customDateSelectTime = findViewById(R.id.custom_date_select_time)
        findViewById<android.view.View>(R.id.dialog_custom_date_cancel).setOnClickListener(ClickListener())
        findViewById<android.view.View>(R.id.dialog_custom_date_sure).setOnClickListener(ClickListener())
        // Preselects the unit given by customType and sizes the picker for it: 1..59 for minutes,
        // 1..23 for hours and 1..365 for days, showing customTime. Any other customType leaves
        // every button unselected and the picker untouched.
        when (customType) {
            1 -> {
                customDateRadioMinutes!!.isSelected = true
                customDateRadioMinutes!!.isChecked = true
                customDateRadioMinutes!!.setTypeface(null, Typeface.BOLD)
                customDateRadioHour!!.setTypeface(null, Typeface.NORMAL)
                customDateRadioDay!!.setTypeface(null, Typeface.NORMAL)
                customDateSelectTime!!.maxValue = 59
                customDateSelectTime!!.minValue = 1
                customDateSelectTime!!.value = customTime
            }

            2 -> {
                customDateRadioHour!!.isSelected = true
                customDateRadioHour!!.isChecked = true
                customDateRadioMinutes!!.setTypeface(null, Typeface.NORMAL)
                customDateRadioHour!!.setTypeface(null, Typeface.BOLD)
                customDateRadioDay!!.setTypeface(null, Typeface.NORMAL)
                customDateSelectTime!!.maxValue = 23
                customDateSelectTime!!.minValue = 1
                customDateSelectTime!!.value = customTime
            }

            3 -> {
                customDateRadioDay!!.isSelected = true
                customDateRadioDay!!.isChecked = true
                customDateRadioMinutes!!.setTypeface(null, Typeface.NORMAL)
                customDateRadioHour!!.setTypeface(null, Typeface.NORMAL)
                customDateRadioDay!!.setTypeface(null, Typeface.BOLD)
                customDateSelectTime!!.maxValue = 365
                customDateSelectTime!!.minValue = 1
                customDateSelectTime!!.value = customTime
            }
        }
        // This is attached only after the initial selection above, so preselecting a button does
        // not reach initNumberPicker and customTime is kept. Each later switch resets the count,
        // so moving from hours with 5 to days shows 1 of 1..365.
        customDateRadioGroup!!.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.custom_date_minutes -> {
                    initNumberPicker(true, false, false, Typeface.BOLD, Typeface.NORMAL, Typeface.NORMAL, 59)
                }

                R.id.custom_date_hour -> {
                    initNumberPicker(false, true, false, Typeface.NORMAL, Typeface.BOLD, Typeface.NORMAL, 23)
                }

                R.id.custom_date_day -> {
                    initNumberPicker(false, false, true, Typeface.NORMAL, Typeface.NORMAL, Typeface.BOLD, 365)
                }
            }
        }
    }

    /**
     * Marks one unit as selected and bold according to the flags passed, then sets the picker
     * range to 1..maxTime, setting max before min, and always resets the value to 1.
     */
    private fun initNumberPicker(customDateMinutes: Boolean, customDateHour: Boolean, customDateDay: Boolean,
                                 customDateMinutesStyle: Int, customDateHourStyle: Int, customDateDayStyle: Int,
                                 maxTime: Int) {
        findViewById<RadioButton>(R.id.custom_date_minutes).isSelected = customDateMinutes
        findViewById<RadioButton>(R.id.custom_date_hour).isSelected = customDateHour
        findViewById<RadioButton>(R.id.custom_date_day).isSelected = customDateDay
        findViewById<RadioButton>(R.id.custom_date_minutes).setTypeface(null, customDateMinutesStyle)
        findViewById<RadioButton>(R.id.custom_date_hour).setTypeface(null, customDateHourStyle)
        findViewById<RadioButton>(R.id.custom_date_day).setTypeface(null, customDateDayStyle)
        customDateSelectTime!!.maxValue = maxTime
        customDateSelectTime!!.minValue = 1
        customDateSelectTime!!.value = 1
    }

    /**
     * sure receives the unit code 1, 2 or 3 and the picker value. cancel is called by the cancel
     * button before the dialog dismisses.
     */
    interface OnSelectButtonListener {
        fun sure(customDateType: Int, customDateTime: Int)
        fun cancel()
    }
}
