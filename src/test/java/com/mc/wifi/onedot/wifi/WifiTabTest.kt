/*
 * Runs the Wi-Fi tab inside MainActivity through its panels and actions, using WifiTestBase to set
 * the shadowed Wi-Fi, connection, permission and location state before startTab. The assertions
 * read the fragment's adapter rows, which views are shown, the name kept by WifiNameStore, and the
 * intents the tab starts. Most changes reach the UI only after the tab's 500 ms delayed update, so
 * the tests idle 600 ms or more after each change before checking.
 */
package com.mc.wifi.onedot.wifi

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.animation.RotateAnimation
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.MainActivity
import com.mc.wifi.onedot.ui.main.SafeSpeedYDTActivity
import com.mc.wifi.onedot.ui.main.WifiDetailYDTActivity
import com.mc.wifi.onedot.ui.main.WifiPasswordYDTActivity
import com.mc.wifi.onedot.ui.main.WifiYDTFragment
import com.mc.wifi.onedot.ui.netspeed.NetSpeedYDTActivity
import com.wifikit.wifi.core.state.GpsGuideDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The jobs of the Wi-Fi tab (issue 4, 1 to 7), from MainActivity. */
class WifiTabTest : WifiTestBase() {

    @Test
    fun aScanListsEachNetworkOnceConnectedFirstAndTheHeaderShowsIt() {
        grantLocation()
        connectTo("Home")
        // Four results: an open Cafe, Home twice at -70 and -90, and one blank SSID at -40.
        nearby(ap("Cafe", -50, "[ESS]"), ap("Home", -70), ap("Home", -90), ap("", -40))
        val (activity, fragment) = startTab()

        val rows = rows(fragment)
        // The blank SSID is dropped, the two Home results collapse into one, and connected Home
        // leads although Cafe is stronger.
        assertEquals(listOf("Home", "Cafe"), rows.map { it.ssid })
        // The kept Home row is the -70 one at 60%; -50 gives 100%, and the levels 3 and 4 come
        // from the same two readings.
        assertEquals(listOf(60, 100), rows.map { it.signalStrength })
        assertEquals(listOf(3, 4), rows.map { it.signalLevel })
        assertEquals(listOf("WPA2", "无加密"), rows.map { it.security })
        assertEquals(listOf(true, false), rows.map { it.isConnected })
        assertEquals("Home", text(activity, R.id.tv_wifi_name))
        assertEquals("60%", text(activity, R.id.tv_wifi_strength))
        assertTrue(shown(activity, R.id.rl_wifi_connected))
        assertEquals("Home", storedName())
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_wifi_list)
        val row = list.getChildAt(1)
        // The row line joins strength and security label with two spaces.
        assertEquals("100%  无加密", row.findViewById<android.widget.TextView>(R.id.tv_item_wifi_info).text.toString())
        // Only the connected row shows the connected mark.
        assertEquals(listOf(true, false), (0..1).map { list.getChildAt(it).findViewById<View>(R.id.tv_item_wifi_connected).isShown })
    }

    @Test
    fun closingTheAppLetsTheTabGoFromTheEventBus() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<WifiYDTFragment>().single()
        // The fragment is registered on the default EventBus while the activity lives and
        // unregistered once the activity is destroyed, so the bus no longer holds it.
        assertTrue(EventBus.getDefault().isRegistered(fragment))
        controller.destroy()
        assertFalse(EventBus.getDefault().isRegistered(fragment))
    }

    @Test
    fun wifiOffShowsTheOffPanelAndItsButtonTurnsWifiOnThenScans() {
        wifi.isWifiEnabled = false
        grantLocation()
        nearby(ap("Home", -60))
        val (activity, fragment) = startTab()
        assertTrue(shown(activity, R.id.rl_no_wifi))
        assertTrue(shown(activity, R.id.ll_wifi_no_open))
        assertFalse(shown(activity, R.id.ll_wifi_list))

        // Turning Wi-Fi on does not list networks yet; the list fills only once the enabled state
        // arrives as a broadcast.
        click(activity, R.id.tv_wifi_open2)
        assertTrue(wifi.isWifiEnabled)
        assertTrue(rows(fragment).isEmpty())
        broadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        // 600 ms lets the tab's delayed update run after the broadcast.
        idle(600)
        assertEquals(listOf("Home"), rows(fragment).map { it.ssid })
        assertTrue(shown(activity, R.id.ll_wifi_list))
        assertFalse(shown(activity, R.id.rl_no_wifi))
    }

    @Test
    fun theDisconnectedPanelTurnsConnectedAndMarksTheRowWhenTheConnectionChanges() {
        grantLocation()
        nearby(ap("Cafe", -50), ap("Home", -60))
        val (activity, fragment) = startTab()
        assertTrue(shown(activity, R.id.rl_wifi_disconnect))
        assertFalse(shown(activity, R.id.rl_wifi_connected))
        // With no connection, the stored name is the app's placeholder value instead of null.
        assertEquals("未知", storedName())

        connectTo("Home")
        // Called directly with the state name instead of through a broadcast.
        fragment.connectChange("CONNECTED")
        idle(600)
        assertTrue(shown(activity, R.id.rl_wifi_connected))
        assertFalse(shown(activity, R.id.rl_wifi_disconnect))
        assertEquals("Home", text(activity, R.id.tv_wifi_name))
        // The rows keep the order from the earlier scan; only the connected mark moves to Home.
        assertEquals(listOf(false, true), rows(fragment).map { it.isConnected })
        assertEquals("Home", storedName())
    }

    @Test
    fun withoutLocationPermissionThePromptChecksItBeforeScanning() {
        nearby(ap("Home", -60))
        val (activity, fragment) = startTab()
        assertTrue(shown(activity, R.id.ll_wifi_no_loca))
        assertFalse(shown(activity, R.id.ll_wifi_list))

        click(activity, R.id.tv_wifi_loca)
        // Without the permission the prompt only toasts and does not scan.
        assertEquals("App需要授予定位权限扫描附近WiFi", ShadowToast.getTextOfLatestToast())
        assertTrue(rows(fragment).isEmpty())

        grantLocation()
        // The same prompt scans once the permission is granted.
        click(activity, R.id.tv_wifi_loca)
        idle(600)
        assertEquals(listOf("Home"), rows(fragment).map { it.ssid })
        assertTrue(shown(activity, R.id.ll_wifi_list))
        assertFalse(shown(activity, R.id.ll_wifi_no_loca))
    }

    @Test
    fun locationOffAsksThroughTheGpsGuideWhichOpensTheLocationSettings() {
        grantLocation()
        locationOn(false)
        nearby(ap("Home", -60))
        val (activity, fragment) = startTab()
        assertTrue(rows(fragment).isEmpty())
        val dialog = ShadowDialog.getLatestDialog()
        // With location off and permission granted, the tab shows the GPS guide instead of
        // scanning.
        assertTrue(dialog is GpsGuideDialog && dialog.isShowing)

        dialog.findViewById<View>(R.id.tv_gps_guide_open).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Opening the location settings leaves the guide up; it closes only once location is
        // actually turned on.
        assertTrue(dialog.isShowing)
        locationOn(true)
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aPullOnTheListAndTheRefreshIconScanAgain() {
        grantLocation()
        nearby(ap("Home", -60))
        val (activity, fragment) = startTab()

        nearby(ap("Home", -60), ap("Cafe", -50))
        val layout = activity.findViewById<View>(R.id.refreshLayout)
        // All events share one timestamp; the drag runs from y 10 to 400, far enough to trigger a
        // pull-to-refresh.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        }
        idle()
        // The new scan lists both networks, stronger Cafe first, since none is connected.
        assertEquals(listOf("Cafe", "Home"), rows(fragment).map { it.ssid })

        nearby(ap("Office", -40))
        val icon = activity.findViewById<View>(R.id.iv_wifi_refresh)
        icon.performClick()
        // The refresh icon spins while it rescans, and the new list is in only after 1000 ms.
        assertTrue(icon.animation is RotateAnimation)
        idle(1000)
        assertEquals(listOf("Office"), rows(fragment).map { it.ssid })
    }

    @Test
    fun theHeaderItsIconARowAndTheShortcutsOpenTheirScreens() {
        grantLocation()
        connectTo("Home")
        nearby(ap("Home", -60), ap("Cafe", -50))
        val (activity, fragment) = startTab()
        // The extra 100 ms lets the header finish updating before it is clicked.
        idle(100)

        for ((id, ssid) in listOf(R.id.ll_xh to "Home", R.id.iv_wifi_now to "Home")) {
            click(activity, id)
            assertEquals(WifiDetailYDTActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // WifiDetailYDTActivity.mWifiInfo is a static field, so it carries the chosen network
            // to the detail screen instead of the intent.
            assertEquals(ssid, WifiDetailYDTActivity.mWifiInfo!!.ssid)
        }
        clickRow(activity, 1)
        assertEquals(WifiDetailYDTActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("Cafe", WifiDetailYDTActivity.mWifiInfo!!.ssid)
        // The fragment is set as the detail screen's static listener, which is how it learns of
        // connection results.
        assertSame(fragment, WifiDetailYDTActivity.listener)

        for ((id, screen) in listOf(R.id.ll_password to WifiPasswordYDTActivity::class.java,
                R.id.ll_rubbing_net to SafeSpeedYDTActivity::class.java, R.id.ll_net_speed to NetSpeedYDTActivity::class.java)) {
            click(activity, id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            // Each shortcut's screen is built from the intent the tab started, and its back icon
            // must close it.
            val opened = Robolectric.buildActivity(screen, intent).setup().get()
            click(opened, R.id.iv_com_back)
            assertTrue(opened.isFinishing)
        }
    }
}
