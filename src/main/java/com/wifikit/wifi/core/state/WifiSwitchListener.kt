package com.wifikit.wifi.core.state

interface WifiSwitchListener {
    /** Wi-Fi has been switched on. */
    fun wifiSwitchOpen()
}
