package com.wifikit.wifi.core.state

import com.mc.wifi.onedot.wificore.WifiInfo

/**
 * Registered through WifiScanner.register: Wi-Fi on/off, scan results and why a scan could not start.
 */
interface WifiStateObserver {
    fun onWifiStateChange(wifiEnabled: Boolean)

    fun onWiFiListChange(wiFiList: MutableList<WifiInfo>?)

    /** Location (GPS) was switched on or off. */
    fun onGpsStateChange(enabled: Boolean)

    /** Location (GPS) is off, so the system returns no scan results. */
    fun onGpsPermissionDeny()

    /** The app does not hold the location permission that scan results need. */
    fun onLocationPermissionDeny()
}
