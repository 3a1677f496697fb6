package com.wifikit.wifi.core.state

/**
 * Told by the detail screen when the connection it watches changes ("CONNECTED", "DISCONNECTED").
 */
interface ConnectChangeListener {
    fun connectChange(status: String)
}
