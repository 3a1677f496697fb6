package com.wifikit.wifi.core.state

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager

/**
 * Waits for Wi-Fi to be switched on: registers itself when made and tells the listener once
 * Wi-Fi reports WIFI_STATE_ENABLED, then unregisters (one receiver per switch-on request).
 */
class WifiSwitchReceiver(context: Context?, private val listener: WifiSwitchListener) : BroadcastReceiver() {
    private val appContext: Context? = context?.applicationContext

    init {
        appContext?.registerReceiver(this, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION))
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != WifiManager.WIFI_STATE_CHANGED_ACTION) {
            return
        }
        val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            appContext?.unregisterReceiver(this)
            listener.wifiSwitchOpen()
        }
    }
}
