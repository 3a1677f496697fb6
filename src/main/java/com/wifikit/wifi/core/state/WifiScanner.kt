/*
 * A singleton with one observer list and one receiver, registered on the application context.
 * register either rebinds to a new Application or just adds the observer, and then runs the state
 * checks for that observer alone. On each scan broadcast, readScanResults turns the system results
 * into one WifiInfo per SSID, sorted. It marks the connected row by comparing with
 * WifiStateHolder's connection info.
 */
package com.wifikit.wifi.core.state

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.mc.wifi.onedot.wificore.WifiInfo

/**
 * Scans for nearby networks over WifiManager and reports to the registered observers.
 *
 * register() tells the observer whether Wi-Fi is on; with Wi-Fi on it reports a missing location
 * permission or location switched off (without them the system gives no scan results), or else
 * starts a scan. Wi-Fi on/off, location on/off and every SCAN_RESULTS broadcast go to all observers.
 */
object WifiScanner {
    /**
     * Cleared only when register sees a new application context. Any given observer is added once.
     */
    private val observers = mutableListOf<WifiStateObserver>()
    /**
     * The application context the receiver is registered on. It is null until the first register.
     */
    private var appContext: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                    when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                        // Iterates over a copy, so an observer that registers during the callback
                        // cannot change the list being walked. In-between states such as enabling
                        // fall through and are ignored.
                        WifiManager.WIFI_STATE_ENABLED -> observers.toList().forEach { it.onWifiStateChange(true) }
                        WifiManager.WIFI_STATE_DISABLED -> observers.toList().forEach { it.onWifiStateChange(false) }
                    }
                }
                LocationManager.MODE_CHANGED_ACTION -> {
                    // The on/off state is read from LocationManager, not from the intent.
                    val on = LocationManagerCompat.isLocationEnabled(
                        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    )
                    observers.toList().forEach { it.onGpsStateChange(on) }
                }
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> {
                    // Each broadcast reads scanResults again. Every observer gets its own
                    // ArrayList, so a change made by one observer does not reach another.
                    val list = readScanResults(context)
                    observers.toList().forEach { it.onWiFiListChange(ArrayList(list)) }
                }
            }
        }
    }

    fun register(context: Context, observer: WifiStateObserver) {
        val app = context.applicationContext
        // The receiver is registered only on the first call for a given application. Later calls
        // with the same application skip this block, so the receiver is never registered twice.
        if (app !== appContext) {
            // The observers and the receiver belong to one Application (one process).
            appContext = app
            // Observers tied to an earlier application context are dropped.
            observers.clear()
            val filter = IntentFilter()
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            filter.addAction(LocationManager.MODE_CHANGED_ACTION)
            app.registerReceiver(receiver, filter)
        }
        if (!observers.contains(observer)) {
            observers.add(observer)
        }

        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiEnabled = wifiManager.isWifiEnabled
        // Only the new observer gets the current state here; the others hear only broadcasts.
        observer.onWifiStateChange(wifiEnabled)
        if (!wifiEnabled) {
            return
        }
        // The checks run in order: Wi-Fi, then permission, then location. The first one that fails
        // is reported and the scan is skipped. For example, with Wi-Fi on, permission granted and
        // location off, only onGpsPermissionDeny is called.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            observer.onLocationPermissionDeny()
            return
        }
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            observer.onGpsPermissionDeny()
            return
        }
        // The results arrive later through the receiver's SCAN_RESULTS branch, and go to every
        // observer.
        wifiManager.startScan()
    }

    /**
     * One row per SSID (its strongest access point), hidden networks left out; the connected
     * network first, then by strength.
     */
    private fun readScanResults(context: Context): MutableList<WifiInfo> {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Keyed by SSID, so each network name keeps a single access point.
        val strongest = LinkedHashMap<String, ScanResult>()
        // A null scanResults is treated as empty.
        for (result in wifiManager.scanResults ?: emptyList<ScanResult>()) {
            val ssid = result.SSID
            // Hidden networks report an empty SSID and are skipped.
            if (ssid.isNullOrEmpty()) {
                continue
            }
            val kept = strongest[ssid]
            // level is in dBm, and a higher value is stronger: -45 beats -70. On a tie, the access
            // point seen first is kept.
            if (kept == null || result.level > kept.level) {
                strongest[ssid] = result
            }
        }
        // Read once and used for every row.
        val connectInfo = WifiStateHolder.getConnectInfo()
        // The connected row comes first, then the rest by strength, highest first. sortedWith is
        // stable, so equal rows keep the map's first-seen order.
        return strongest.values
            .map { toWifiInfo(it, connectInfo) }
            .sortedWith(compareByDescending<WifiInfo> { it.isConnected }.thenByDescending { it.signalStrength })
            .toMutableList()
    }

    private fun toWifiInfo(result: ScanResult, connectInfo: WifiConnectInfo): WifiInfo {
        val info = WifiInfo()
        info.ssid = result.SSID
        // -100 dBm and below is 0 %, -50 dBm and above is 100 %.
        info.signalStrength = ((result.level + 100) * 2).coerceIn(0, 100)
        // For example, -70 dBm gives (30) * 2 = 60 %, which is level 3. -90 dBm gives 20 %, which
        // is level 1. -40 dBm is capped at 100 %.
        info.signalLevel = when {
            info.signalStrength > 75 -> 4
            info.signalStrength > 50 -> 3
            info.signalStrength > 25 -> 2
            else -> 1
        }
        info.security = securityText(result.capabilities)
        // A row is marked connected only when a connection exists and its SSID equals this
        // result's SSID exactly. Since there is one row per SSID, at most one row can match.
        info.setConnected(connectInfo.isConnected && connectInfo.ssid == result.SSID)
        return info
    }

    /** The security as shown, from capabilities such as "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]". */
    private fun securityText(capabilities: String?): String {
        // Null capabilities become an empty string, which leads to the fallback label.
        val caps = capabilities ?: ""
        // "WPA-" includes the hyphen so that it does not match "WPA2-". RSN counts as WPA2.
        val wpa = caps.contains("WPA-")
        val wpa2 = caps.contains("WPA2") || caps.contains("RSN")
        return when {
            // SAE is checked first because "[RSN-SAE-CCMP]" would otherwise read as WPA2. For
            // example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives WPA/WPA2.
            caps.contains("SAE") -> "WPA3"
            wpa && wpa2 -> "WPA/WPA2"
            wpa2 -> "WPA2"
            wpa -> "WPA"
            // WEP is chosen only when no WPA or RSN marker is present. When no marker matches at
            // all, the fallback label is shown.
            caps.contains("WEP") -> "WEP"
            else -> "无加密"
        }
    }
}
