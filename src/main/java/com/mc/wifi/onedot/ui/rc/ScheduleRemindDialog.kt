/*
 * Pops up a reminder for one schedule, showing its start time and content at 80% of the width,
 * with no enter or exit animation. The dialog_schedule_remind_ten_late action passes the schedule
 * to Config.setupScheduleClock with 600 before closing, while the i_know action only closes.
 * ScheduleFragment opens this dialog when a remind event arrives.
 */
package com.mc.wifi.onedot.ui.rc

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.dialog.YDTCommonDialog

import java.text.DecimalFormat

class ScheduleRemindDialog(context: Context, private var schedule: Schedule) :
    YDTCommonDialog(context) {
    private var decimalFormat = DecimalFormat("00")

    @SuppressLint("SetTextI18n")
    override fun init() {
        // Minutes are padded to two digits and hours are not, matching the list rows.
        findViewById<TextView>(R.id.dialog_schedule_remind_begin).text =
            "本条开始时间：${schedule.beginHour}:" + decimalFormat.format(schedule.beginMinute)
        findViewById<TextView>(R.id.dialog_schedule_remind_message).text = schedule.content
        findViewById<TextView>(R.id.dialog_schedule_remind_ten_late).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                Config.setupScheduleClock(schedule, 600)
                dismiss()
            }
        })

        findViewById<TextView>(R.id.dialog_schedule_remind_i_know).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }


    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_schedule_remind

    }

    /**
     * Returning null here and in setExitAnim means no animator runs when the dialog shows or
     * hides.
     */
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
}
