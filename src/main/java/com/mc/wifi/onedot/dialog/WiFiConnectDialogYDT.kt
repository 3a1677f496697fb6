/*
 * Builds on YDTCommonDialog: init puts ssid in the title, wires cancel to dismiss, and wires
 * confirm to hand the password field's text to the listener before closing. It has no animations,
 * so dismiss closes at once.
 */
package com.mc.wifi.onedot.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.mc.wifi.onedot.R

/**
 * Asks for the password of a network that is not saved; connect hands the typed text to the
 * listener.
 */
class WiFiConnectDialogYDT(context: Context, private val ssid: String) : YDTCommonDialog(context) {
    /**
     * While this is null, confirm only closes the dialog.
     */
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure(password: String)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_dialog_wifi_connect_title).text = ssid
        findViewById<View>(R.id.tv_dialog_wifi_connect_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_dialog_wifi_connect_sure).setOnClickListener {
            // The text is passed exactly as typed, an empty string included. The listener runs
            // before dismiss.
            listener?.sure(findViewById<EditText>(R.id.et_dialog_wifi_password).text.toString())
            dismiss()
        }
    }

    /**
     * For example, on a screen 1080 px wide the window is 864 px wide.
     */
    override fun setWidthScale(): Float = 0.8f

    override fun getContentViewId(): Int = R.layout.dialog_wifi_connect

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null
}
