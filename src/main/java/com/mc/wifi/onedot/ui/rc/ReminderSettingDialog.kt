/*
 * Shows a centered confirmation dialog that back presses and outside taps cannot dismiss. The
 * confirm button calls the listener's sure and then dismisses, while the cancel button only
 * dismisses and notifies no one.
 */
package com.mc.wifi.onedot.ui.rc

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.mc.wifi.onedot.R

class ReminderSettingDialog(context: Context) : Dialog(context, R.style.MyDialog) {
    /**
     * Optional, and when it is null, confirming just closes the dialog.
     */
    var listener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_reminder_setting)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        initView()
    }

    /**
     * Both buttons use the same ClickListener type and are told apart by view id.
     */
    private fun initView() {
        findViewById<android.view.View>(R.id.dialog_reminder_setting_cancel).setOnClickListener(ClickListener())
        findViewById<android.view.View>(R.id.dialog_reminder_setting_sure).setOnClickListener(ClickListener())
    }

    inner class ClickListener : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View) {
            when (v.id) {
                R.id.dialog_reminder_setting_cancel -> {
                    this@ReminderSettingDialog.dismiss()
                }

                R.id.dialog_reminder_setting_sure -> {
                    listener?.sure()

                    this@ReminderSettingDialog.dismiss()
                }
            }
        }
    }

    /**
     * There is no cancel callback, so callers learn nothing when the dialog is cancelled.
     */
    interface OnSelectButtonListener {
        fun sure()
    }
}
