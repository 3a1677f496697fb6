/*
 * Shows a centered confirmation dialog for deleting a schedule that back presses and outside taps
 * cannot close. When isRepeat is true it reveals an extra explanation and a checkbox row, and
 * keeps submit disabled until the box is checked; otherwise the row is hidden and submit is
 * enabled at once. The three clickable views share one ClickListener: cancel and
 * schedule_delete_kqq only dismiss, while submit calls the listener's sure() and then dismisses.
 */
package com.mc.wifi.onedot.ui.rc

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.mc.wifi.onedot.R

class ScheduleDeleteDialog(context: Context?, private val isRepeat: Boolean = false) :
    Dialog(context!!, R.style.ddialogTheme) {
    var listener: OnSelectButtonListener? = null
    private var scheduleDeleteTipSwitch: CheckBox? = null
    private var scheduleDeleteSubmit: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_delete_tip)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // The window exists once setContentView has run, so centering it here is safe from a null
        // window.
        window!!.attributes.gravity = Gravity.CENTER
        initView()
    }

    private fun initView() {
        scheduleDeleteTipSwitch = findViewById(R.id.schedule_delete_tip_switch)
        scheduleDeleteSubmit = findViewById(R.id.schedule_delete_submit)
        findViewById<View>(R.id.schedule_delete_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.schedule_delete_kqq).setOnClickListener(ClickListener())
        findViewById<View>(R.id.schedule_delete_submit).setOnClickListener(ClickListener())
        if (isRepeat) {
            findViewById<TextView>(R.id.schedule_delete_content).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all).visibility = View.VISIBLE
            // Submit starts disabled for repeating schedules, and only the checkbox listener below
            // can enable it.
            scheduleDeleteSubmit?.isEnabled = false
        } else {
            findViewById<TextView>(R.id.schedule_delete_content).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all).visibility = View.GONE
            scheduleDeleteSubmit?.isEnabled = true
        }

        // Each toggle sets submit to match the box, so unchecking disables it again. In the
        // non-repeat case the row is gone, so the user cannot reach the box.
        scheduleDeleteTipSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TextView>(R.id.schedule_delete_submit).isEnabled = isChecked
        }

    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure()
    }

    inner class ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            val id = v.id
            if (id == R.id.schedule_delete_cancel || id == R.id.schedule_delete_kqq) {
                dismiss()

            } else {
                val listener = this@ScheduleDeleteDialog.listener
                // If no listener is set, a submit tap neither calls anything nor dismisses, so the
                // dialog stays open.
                if (id == R.id.schedule_delete_submit && listener != null) {
                    listener.sure()
                    dismiss()
                }
            }
        }
    }

}
