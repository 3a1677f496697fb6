package wifikit.wifikit.connect.connect.helper

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.mc.wifi.onedot.app.YDTMyApplication

/**
 * Connects to a network over WifiManager's configured networks (addNetwork / enableNetwork).
 * It remembers its last attempt (the SSID, the configuration it added for it, the network that
 * was connected before), so that a failed attempt can be undone.
 */
class WifiConnectHelper private constructor() {
    private var attemptSsid: String? = null

    /** The configuration that the last attempt added, -1 when it used a saved one. */
    private var attemptAddedId = -1

    /** The network connected before the last attempt, -1 for none. */
    private var previousNetworkId = -1

    /** Connects to ssid through its saved configuration. */
    fun connectNew(ssid: String?, password: String?) {
        val wifiManager = wifiManager()
        val config = wifiManager.configuredNetworks?.firstOrNull { it.SSID?.replace("\"", "") == ssid } ?: return
        connect(wifiManager, ssid, config.networkId, -1)
    }

    /**
     * Adds a configuration for ssid with the typed password (WEP, WPA/WPA2 PSK, or open when its
     * scan result shows no security), then connects to it.
     */
    fun connectWithPassword(ssid: String?, oldPassword: String?, password: String) {
        if (ssid == null) {
            return
        }
        val wifiManager = wifiManager()
        val capabilities = wifiManager.scanResults?.firstOrNull { it.SSID == ssid }?.capabilities ?: ""
        val config = WifiConfiguration()
        config.SSID = "\"" + ssid + "\""
        when {
            capabilities.contains("WEP") -> {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                config.wepKeys[0] = "\"" + password + "\""
                config.wepTxKeyIndex = 0
            }
            capabilities.contains("WPA") || capabilities.contains("RSN") || capabilities.contains("SAE") -> {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                config.preSharedKey = "\"" + password + "\""
            }
            else -> config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
        val networkId = wifiManager.addNetwork(config)
        if (networkId == -1) {
            return
        }
        connect(wifiManager, ssid, networkId, networkId)
    }

    /**
     * Follows a failed authentication on ssid: drops the configuration that the attempt added for
     * it (a configuration saved before stays) and, with backToPrevious, reconnects the network that
     * was connected before the attempt, if any.
     */
    fun connectSaved(ssid: String?, password: String?, backToPrevious: Boolean) {
        val wifiManager = wifiManager()
        if (ssid == attemptSsid && attemptAddedId != -1) {
            wifiManager.removeNetwork(attemptAddedId)
            attemptAddedId = -1
        }
        if (backToPrevious && previousNetworkId != -1) {
            wifiManager.enableNetwork(previousNetworkId, true)
            wifiManager.reconnect()
        }
    }

    private fun connect(wifiManager: WifiManager, ssid: String?, networkId: Int, addedId: Int) {
        attemptSsid = ssid
        attemptAddedId = addedId
        val current = wifiManager.connectionInfo?.networkId ?: -1
        previousNetworkId = if (current == networkId) -1 else current
        wifiManager.enableNetwork(networkId, true)
        wifiManager.reconnect()
    }

    private fun wifiManager(): WifiManager {
        return YDTMyApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    companion object {
        private val instance = WifiConnectHelper()

        fun getInstance(): WifiConnectHelper = instance
    }
}
