package com.wifikit.wifi.core.state

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.mc.wifi.onedot.R

/**
 * Asks the user to switch location on (the system gives no scan results without it); the button
 * opens the location settings. The home tab closes it once location is on.
 */
class GpsGuideDialog(private val activity: Activity, theme: Int) : Dialog(activity, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_gps_guide)
        findViewById<View>(R.id.tv_gps_guide_open).setOnClickListener {
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }
}
