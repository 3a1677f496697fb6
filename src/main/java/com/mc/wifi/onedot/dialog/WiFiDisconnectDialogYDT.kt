package com.mc.wifi.onedot.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import com.mc.wifi.onedot.R

/**
 * Tells that a network is disconnected in the system Wi-Fi settings; sure hands over to the
 * listener, which opens them.
 */
class WiFiDisconnectDialogYDT(context: Context) : YDTCommonDialog(context) {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun init() {
        findViewById<View>(R.id.tv_dialog_wifi_disconnect_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_dialog_wifi_disconnect_sure).setOnClickListener {
            listener?.sure()
            dismiss()
        }
    }

    override fun setWidthScale(): Float = 0.8f

    override fun getContentViewId(): Int = R.layout.dialog_wifi_disconnect

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null
}
