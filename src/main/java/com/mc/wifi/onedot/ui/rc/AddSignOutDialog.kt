/*
 * Confirmation dialog that cannot be dismissed by the back key or by touching outside it. Cancel
 * and close only dismiss it. Confirm first calls the registered listener and then dismisses it.
 */
package com.mc.wifi.onedot.ui.rc

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.mc.wifi.onedot.R

 class AddSignOutDialog(
    context: Context?
) : Dialog(context!!, R.style.SignOutDialog) {
    var listener: OnSelectButtonListener? = null
    private fun initView() {
        findViewById<View>(R.id.btn_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.close_btn).setOnClickListener(ClickListener())
        findViewById<View>(R.id.btn_sure).setOnClickListener(ClickListener())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_sign_out)
        setCanceledOnTouchOutside(false)
        // With these two settings, the buttons are the only way to close the dialog.
        setCancelable(false)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        initView()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure()
    }

    internal inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_cancel, R.id.close_btn -> this@AddSignOutDialog.dismiss()
                R.id.btn_sure -> {
                    // The listener may be missing, in which case confirm only dismisses the
                    // dialog.
                    listener?.sure()
                    this@AddSignOutDialog.dismiss()
                }
            }
        }
    }
}
