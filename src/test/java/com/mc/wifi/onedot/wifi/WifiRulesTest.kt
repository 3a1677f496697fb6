/*
 * Covers branches of the Wi-Fi core that the tab and detail tests do not reach: registering one
 * observer twice with WifiScanner, a connection whose Wi-Fi info cannot be read, and adding an
 * open network. Each test uses the WifiTestBase shadows and reads results from the observer
 * counts, the tab's views or WifiManager's saved configurations.
 */
package com.mc.wifi.onedot.wifi

import android.net.wifi.WifiConfiguration
import android.view.View
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.dialog.WiFiConnectDialogYDT
import com.mc.wifi.onedot.wificore.WifiInfo
import com.wifikit.wifi.core.state.WifiScanner
import com.wifikit.wifi.core.state.WifiStateObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Branches of the Wi-Fi core behind the tab and the detail screen. */
class WifiRulesTest : WifiTestBase() {

    @Test
    fun registeringTheSameObserverAgainDoesNotDoubleItsCallbacks() {
        grantLocation()
        nearby(ap("Home", -60))
        // Counts list callbacks to this observer only, independent of the tab's own observer.
        var lists = 0
        val observer = object : WifiStateObserver {
            override fun onWifiStateChange(wifiEnabled: Boolean) {}
            override fun onWiFiListChange(wiFiList: MutableList<WifiInfo>?) { lists++ }
            override fun onGpsStateChange(enabled: Boolean) {}
            override fun onGpsPermissionDeny() {}
            override fun onLocationPermissionDeny() {}
        }
        WifiScanner.register(app, observer)
        WifiScanner.register(app, observer)
        idle()
        // Each register call delivers the current list once, so two calls give 2 here.
        assertEquals(2, lists)
        lists = 0
        wifi.startScan()
        idle()
        // A later scan reaches the observer once, so the second register did not add it again.
        assertEquals(1, lists)
    }

    @Test
    fun anUnreadableSsidKeepsTheHeaderAndOpensThePlaceholderNetwork() {
        connectTo("Home")
        // The connection stays active but its Wi-Fi info is unreadable; without a location grant
        // the prompt is also shown.
        shadowWifi.setConnectionInfo(null)
        val (activity, _) = startTab()
        assertTrue(shown(activity, R.id.rl_wifi_connected))
        assertTrue(shown(activity, R.id.ll_wifi_no_loca))
        // The header falls back to a fixed name instead of hiding the connected panel.
        assertEquals("WiFi", text(activity, R.id.tv_wifi_name))

        click(activity, R.id.ll_xh)
        val detail = detailFrom(activity)
        // The header opens a placeholder network, whose name and 99% strength come from the app,
        // not from the shadow.
        assertEquals("unknown ssid", text(detail, R.id.tv_wifi_name))
        assertEquals("99%", text(detail, R.id.tv_wifi_strength))
    }

    @Test
    fun anOpenNetworkIsAddedWithoutAKey() {
        grantLocation()
        // Capabilities of only [ESS] mark the network as open.
        nearby(ap("Cafe", -50, "[ESS]"))
        val (activity, _) = startTab()
        clickRow(activity, 0)
        val detail = detailFrom(activity)
        click(detail, R.id.tv_connect_or_disconnect)
        (ShadowDialog.getLatestDialog() as WiFiConnectDialogYDT).findViewById<View>(R.id.tv_dialog_wifi_connect_sure).performClick()

        val added = wifi.configuredNetworks.single()
        assertEquals("\"Cafe\"", added.SSID)
        // An open network gets KeyMgmt.NONE and no key, even though the dialog's confirm is
        // pressed with an empty password field.
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        assertNull(added.preSharedKey)
        assertEquals(added.networkId, shadowWifi.lastEnabledNetwork.first)
    }
}
