package wifikit.wifikit.connect.connect.helper

import android.content.Context
import android.net.wifi.WifiManager
import com.mc.wifi.onedot.app.YDTMyApplication

object WifiNetworkUtils {

    /** The SSID of the current connection as WifiManager gives it, quotes and all ("" when none). */
    fun getCurrentSsid(): String {
        val wifiManager = YDTMyApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.connectionInfo?.ssid ?: ""
    }

    /** An IPv4 address as WifiInfo.getIpAddress gives it (lowest byte first) as "a.b.c.d". */
    fun formatIp(ip: Int): String {
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip ushr 24}"
    }
}
