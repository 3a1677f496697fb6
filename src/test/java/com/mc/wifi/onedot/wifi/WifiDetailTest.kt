/*
 * Drives the Wi-Fi detail screen the way a user reaches it: each test sets the shadowed device
 * state, starts the tab, clicks a row and rebuilds the screen from the intent the tab started, via
 * detailFrom. From there it presses the single connect or disconnect button and feeds the system
 * broadcasts the screen listens to, checking how the button label, the saved network list, the
 * enabled network and the toasts change. The four tests cover a connected network, a saved one, an
 * unsaved one that fails with a wrong password, and a saved one that fails.
 */
package com.mc.wifi.onedot.wifi

import android.content.Intent
import android.net.NetworkInfo.DetailedState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.dialog.WiFiConnectDialogYDT
import com.mc.wifi.onedot.dialog.WiFiDisconnectDialogYDT
import com.mc.wifi.onedot.ui.main.WifiDetailYDTActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The detail screen (issue 4, job 8), opened from a row of the Wi-Fi tab. */
class WifiDetailTest : WifiTestBase() {

    /**
     * The one button whose label and enabled state track the connection attempt.
     */
    private fun button(detail: WifiDetailYDTActivity) = detail.findViewById<TextView>(R.id.tv_connect_or_disconnect)

    /**
     * The broadcast the system sends when the supplicant rejects the key; broadcast idles
     * afterward, so the screen has reacted before the next assertion.
     */
    private fun authFailure() = broadcast(
        Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING)
    )

    @Test
    fun aConnectedNetworkShowsItsLinkAndIsDisconnectedThroughTheSettings() {
        grantLocation()
        connectTo("Home")
        nearby(ap("Home", -60), ap("Cafe", -50))
        val (activity, _) = startTab()
        // Row 0 is Home although Cafe is stronger, because the connected network sorts first.
        clickRow(activity, 0)
        val detail = detailFrom(activity)
        assertEquals("Home", text(detail, R.id.tv_wifi_name))
        // -60 dBm shows as 80%; the tab tests give -70 as 60% and -50 as 100%, so 10 dBm moves the
        // figure by 20 points.
        assertEquals("80%", text(detail, R.id.tv_wifi_strength))
        assertEquals("WPA2", text(detail, R.id.tv_wifi_encryption_type))
        assertEquals("192.168.1.23", text(detail, R.id.tv_wifi_ip))
        assertEquals("72Mbps", text(detail, R.id.tv_wifi_most_speed))
        assertEquals("断开连接", button(detail).text.toString())

        click(detail, R.id.tv_connect_or_disconnect)
        val dialog = ShadowDialog.getLatestDialog() as WiFiDisconnectDialogYDT
        dialog.findViewById<View>(R.id.tv_dialog_wifi_disconnect_sure).performClick()
        // The screen does not disconnect on its own; it opens the system Wi-Fi settings and stays
        // open until the connection really drops.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(detail).nextStartedActivity.action)
        assertFalse(detail.isFinishing)

        // Clears the active network before the broadcast so that the tab, when it refreshes, reads
        // no connection.
        connectTo(null)
        broadcast(networkState(DetailedState.DISCONNECTED))
        assertTrue(detail.isFinishing)
        // 600 ms covers the tab's 500 ms delayed panel update after the detail screen closes.
        idle(600)
        assertTrue(shown(activity, R.id.rl_wifi_disconnect))
    }

    @Test
    fun aSavedNetworkConnectsAtOnceAndTheTabIsToldWhenItIsUp() {
        grantLocation()
        // Returns the network id the shadow assigned, compared below with the id that was enabled.
        val cafe = save("Cafe")
        nearby(ap("Cafe", -50), ap("Home", -60))
        val (activity, _) = startTab()
        // Row 0 is Cafe because nothing is connected, so the stronger signal leads.
        clickRow(activity, 0)
        val detail = detailFrom(activity)
        assertEquals("立即连接", button(detail).text.toString())

        click(detail, R.id.tv_connect_or_disconnect)
        assertEquals("连接中...", button(detail).text.toString())
        assertFalse(button(detail).isEnabled)
        // A saved network is enabled by its existing id at once, with no password dialog, and no
        // second configuration is added.
        assertEquals(cafe, shadowWifi.lastEnabledNetwork.first)
        assertEquals(1, wifi.configuredNetworks.size)

        // CONNECTED closes the detail screen and, after the delay, the tab's header shows the new
        // network.
        broadcast(networkState(DetailedState.CONNECTED))
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
        idle(600)
        assertTrue(shown(activity, R.id.rl_wifi_connected))
        assertEquals("Cafe", text(activity, R.id.tv_wifi_name))
    }

    @Test
    fun anUnsavedNetworkAsksAPasswordAndAWrongOneIsUndone() {
        grantLocation()
        val home = save("Home")
        // Home is saved and connected under its real id so that, after a failure, the screen can
        // be seen returning to it.
        connectTo("Home", home)
        nearby(ap("Home", -60), ap("Cafe", -50))
        val (activity, _) = startTab()
        // Row 1 is Cafe, since the connected Home sorts first.
        clickRow(activity, 1)
        val detail = detailFrom(activity)

        click(detail, R.id.tv_connect_or_disconnect)
        val dialog = ShadowDialog.getLatestDialog() as WiFiConnectDialogYDT
        assertEquals("Cafe", dialog.findViewById<TextView>(R.id.tv_dialog_wifi_connect_title).text.toString())
        dialog.findViewById<EditText>(R.id.et_dialog_wifi_password).setText("secret123")
        dialog.findViewById<View>(R.id.tv_dialog_wifi_connect_sure).performClick()
        // SSID and key are stored in quotes, as WifiConfiguration expects for text values, and the
        // new entry uses WPA_PSK because Cafe advertises WPA2.
        val added = wifi.configuredNetworks.single { it.SSID == "\"Cafe\"" }
        assertEquals("\"secret123\"", added.preSharedKey)
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
        assertEquals(added.networkId, shadowWifi.lastEnabledNetwork.first)
        assertEquals("连接中...", button(detail).text.toString())

        authFailure()
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        assertEquals("立即连接", button(detail).text.toString())
        assertTrue(button(detail).isEnabled)
        // A wrong password removes only the entry the screen itself added, re-enables the previous
        // network and resets the button, so the user can retry.
        assertNull(wifi.configuredNetworks.firstOrNull { it.SSID == "\"Cafe\"" })
        assertEquals(home, shadowWifi.lastEnabledNetwork.first)
        assertFalse(detail.isFinishing)
    }

    @Test
    fun aSavedNetworkThatFailsToAuthenticateSendsToTheSettingsToClearIt() {
        grantLocation()
        // This time the entry was saved beforehand, so a failure keeps it (size stays 1) and the
        // button instead leads to the system settings.
        save("Cafe")
        nearby(ap("Cafe", -50))
        val (activity, _) = startTab()
        clickRow(activity, 0)
        val detail = detailFrom(activity)
        click(detail, R.id.tv_connect_or_disconnect)

        authFailure()
        assertEquals("该WiFi保留错误的记录,请前往系统设置页面清除", ShadowToast.getTextOfLatestToast())
        assertEquals("清除错误的WiFi记录", button(detail).text.toString())
        assertEquals(1, wifi.configuredNetworks.size)

        click(detail, R.id.tv_connect_or_disconnect)
        // The second press opens the Wi-Fi settings and closes the detail screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(detail).nextStartedActivity.action)
        assertTrue(detail.isFinishing)
    }
}
