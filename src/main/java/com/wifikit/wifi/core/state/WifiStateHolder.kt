package com.wifikit.wifi.core.state

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.mc.wifi.onedot.app.YDTMyApplication

/**
 * Reads the current Wi-Fi connection: ConnectivityManager says whether Wi-Fi is the connected
 * network, WifiManager gives its SSID.
 */
object WifiStateHolder {
    /** The name used when the SSID cannot be read (no location permission, no connection). */
    const val UNKNOWN_SSID = "unknown ssid"

    /** What WifiManager reports when it withholds the SSID (WifiManager.UNKNOWN_SSID). */
    private const val SYSTEM_UNKNOWN_SSID = "<unknown ssid>"

    fun getConnectInfo(): WifiConnectInfo {
        val context = YDTMyApplication.context
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetworkInfo
        val connected = network != null && network.type == ConnectivityManager.TYPE_WIFI && network.isConnected

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ssid = wifiManager.connectionInfo?.ssid
        if (ssid.isNullOrEmpty() || ssid == SYSTEM_UNKNOWN_SSID) {
            return WifiConnectInfo(connected, UNKNOWN_SSID)
        }
        return WifiConnectInfo(connected, ssid.removeSurrounding("\""))
    }
}
