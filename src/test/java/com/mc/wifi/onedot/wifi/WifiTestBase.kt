/*
 * Provides the shared test device and tab helpers: Robolectric shadows stand in for Wi-Fi,
 * connectivity, location and permissions, and the helpers set their state, deliver broadcasts, and
 * start MainActivity on its Wi-Fi tab. A typical test calls grantLocation, connectTo and nearby
 * first, then startTab, then acts through click, clickRow, broadcast and detailFrom, which each
 * idle the main looper as needed. Every helper reads the shadows through the current application,
 * so its state is per test.
 */
package com.mc.wifi.onedot.wifi

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.mc.wifi.onedot.AppTest
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.MainActivity
import com.mc.wifi.onedot.ui.main.WifiDetailYDTActivity
import com.mc.wifi.onedot.ui.main.WifiYDTFragment
import com.mc.wifi.onedot.wificore.WifiInfo
import java.net.InetAddress
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo

/** The device played by Robolectric's shadows, and the Wi-Fi tab as MainActivity shows it. */
abstract class WifiTestBase : AppTest() {
    /**
     * Getters re-read the application on each access, so they follow the application of the
     * current test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    val wifi get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val shadowWifi get() = shadowOf(wifi)
    private val connectivity get() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    fun idle(millis: Long = 0) {
        // Runs tasks already due, then advances the clock by millis so delayed tasks within that
        // window run too; with 0 only pending work runs.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** The name that WifiNameStore keeps. */
    fun storedName(): String? = app.getSharedPreferences("wifi_name_store", Context.MODE_PRIVATE).getString("wifi_name", null)

    fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    fun locationOn(on: Boolean) =
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(on)

    /**
     * The BSSID ends in the SSID's length, so "Home" and "Cafe" both get 02:00:00:00:00:04; 2412
     * MHz is 2.4 GHz channel 1, and the default capabilities mark WPA2.
     */
    fun ap(ssid: String, level: Int, caps: String = "[WPA2-PSK-CCMP][ESS]"): ScanResult =
        ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0${ssid.length}", caps, level, 2412)

    /**
     * Only replaces what the next scan returns; no broadcast is sent, so the app sees the change
     * on its next scan.
     */
    fun nearby(vararg results: ScanResult) = shadowWifi.setScanResults(results.toList())

    /**
     * The SSID is stored in quotes as the app's own saved entries are; the returned id comes from
     * the shadow.
     */
    fun save(ssid: String): Int = wifi.addNetwork(WifiConfiguration().apply { SSID = "\"$ssid\"" })

    /** Connected to ssid (72 Mbps, 192.168.1.23); null: not connected. */
    fun connectTo(ssid: String?, networkId: Int = 0) {
        if (ssid == null) {
            // Clearing only the active network leaves the previous connection info in place.
            connectivity.setActiveNetworkInfo(null)
            return
        }
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setNetworkId(networkId)
        shadowOf(info).setLinkSpeed(72)
        // These values are what the detail screen shows as IP and top speed.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"))
        shadowWifi.setConnectionInfo(info)
        // The active network is marked CONNECTED over Wi-Fi, so connectivity checks see a live
        // Wi-Fi link.
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
        )
    }

    fun networkState(state: NetworkInfo.DetailedState): Intent =
        Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
            WifiManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED)
        )

    fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        // Idles so that receivers have run before the caller asserts.
        idle()
    }

    /** MainActivity on its Wi-Fi tab, once showWifiOpen (500 ms later) has applied. */
    fun startTab(): Pair<FragmentActivity, WifiYDTFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 600 ms passes the tab's 500 ms delay; the fragment is taken as the single
        // WifiYDTFragment, which throws if there are none or several.
        idle(600)
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<WifiYDTFragment>().single()
    }

    /**
     * A null adapter list reads as empty, so "no rows" needs no null check in the tests.
     */
    fun rows(fragment: WifiYDTFragment): List<WifiInfo> = fragment.wifiAdapter!!.data ?: emptyList()

    fun shown(activity: android.app.Activity, id: Int) = activity.findViewById<View>(id).isShown

    fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun click(activity: android.app.Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Throws if the row at that position is not laid out; unlike click it does not idle afterward.
     */
    fun clickRow(activity: FragmentActivity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.rv_wifi_list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The detail screen that the tab asked for, started as the system would. */
    fun detailFrom(activity: FragmentActivity): WifiDetailYDTActivity {
        // Takes the next started intent, so it must be called before anything else starts an
        // activity; check throws if it is not the detail screen.
        val intent = shadowOf(activity).nextStartedActivity
        check(intent.component!!.className == WifiDetailYDTActivity::class.java.name)
        return Robolectric.buildActivity(WifiDetailYDTActivity::class.java, intent).setup().get()
    }
}
