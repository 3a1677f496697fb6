/*
 * Uses one private SharedPreferences file named "mmkv". A missing key gives null for strings and 0
 * for ints, and each set writes in the background through apply.
 */
package com.mc.wifi.onedot.util

import android.content.Context
import android.content.SharedPreferences
import com.mc.wifi.onedot.app.YDTMyApplication

/**
 * The app's key-value store, kept in SharedPreferences.
 */
object MmkvUtil {
    /**
     * Looked up on every access, so it needs YDTMyApplication.onCreate to have set context first.
     */
    private val prefs: SharedPreferences
        get() = YDTMyApplication.context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun set(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun set(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
}
