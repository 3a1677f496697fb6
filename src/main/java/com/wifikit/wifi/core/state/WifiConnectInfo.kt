package com.wifikit.wifi.core.state

/**
 * The current connection: whether Wi-Fi is connected and its SSID without quotes
 * ("unknown ssid" when the system does not give it).
 */
data class WifiConnectInfo(val isConnected: Boolean, val ssid: String?)
