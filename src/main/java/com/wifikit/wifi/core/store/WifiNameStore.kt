package com.wifikit.wifi.core.store

import android.content.Context
import com.mc.wifi.onedot.app.YDTMyApplication

/**
 * Keeps the name of the connected network (the home tab saves it after every scan).
 */
class WifiNameStore private constructor() {

    fun saveName(name: String) {
        prefs().edit().putString(KEY_NAME, name).apply()
    }

    private fun prefs() = YDTMyApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS = "wifi_name_store"
        private const val KEY_NAME = "wifi_name"
        private val instance = WifiNameStore()

        fun getInstance(): WifiNameStore = instance
    }
}
