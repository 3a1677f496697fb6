package com.mc.wifi.onedot.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mc.wifi.onedot.R

/**
 * Tells of a newer version: its number and what it brings. Update opens downloadUrl in the
 * browser. When mustUpdate is set there is no close button and neither back nor an outside touch
 * closes it.
 */
class UpdateDialogYDT(
    private val activity: Activity,
    private val versionId: String?,
    private val versionBody: String?,
    private val downloadUrl: String?,
    private val mustUpdate: Boolean
) : Dialog(activity, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_ydt)
        setCancelable(!mustUpdate)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_update_version).text = "V$versionId"
        findViewById<TextView>(R.id.tv_update_body).text = versionBody
        val close = findViewById<View>(R.id.tv_update_close)
        close.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        close.setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_update_sure).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        }
    }
}
