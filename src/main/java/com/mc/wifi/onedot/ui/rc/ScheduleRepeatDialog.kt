/*
 * Confirms setting or clearing the "mark all complete" state in a centered dialog that back
 * presses and outside taps cannot close. The iSign flag chooses the tip text and is passed back
 * unchanged to the listener's sure or cancel. Submit follows the schedule_repeat_check box. Both
 * buttons act only through the listener, so with none set neither one dismisses the dialog.
 */
package com.mc.wifi.onedot.ui.rc

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.mc.wifi.onedot.R

class ScheduleRepeatDialog(context: Context?, private val iSign: Boolean) :
    Dialog(context!!, R.style.ddialogTheme) {
    var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_repeat_sign)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        initView()
    }

    private fun initView() {

        findViewById<View>(R.id.schedule_repeat_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.schedule_repeat_submit).setOnClickListener(ClickListener())
        // A true iSign means the state is already set, so the tip offers to clear it.
        if (iSign) {
            findViewById<TextView>(R.id.schedule_repeat_tip).text = "取消全部标记完成"
        } else {
            findViewById<TextView>(R.id.schedule_repeat_tip).text = "全部标记完成"
        }
        // Only later toggles change submit, so its first enabled state comes from the layout.
        findViewById<CheckBox>(R.id.schedule_repeat_check)?.setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TextView>(R.id.schedule_repeat_submit).isEnabled = isChecked
        }

    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(iSign: Boolean)

        fun cancel(iSign: Boolean)
    }

    inner class ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            val id = v.id
            if (id == R.id.schedule_repeat_cancel) {
                // Cancel also needs a listener; without one the tap does nothing and the dialog
                // stays open.
                listener?.let {
                    it.cancel(iSign)
                    dismiss()
                }
            } else {
                if (id == R.id.schedule_repeat_submit) {
                    listener?.let {
                        it.sure(iSign)
                        dismiss()
                    }
                }
            }
        }
    }
}
