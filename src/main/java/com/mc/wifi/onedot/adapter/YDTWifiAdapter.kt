/*
 * Feeds the RecyclerView one row per entry of data, inflating item_wifi_ydt for each holder. Each
 * bind fills the row's three views from that entry and sets its tap listener. data is set from
 * outside and read again on every count and bind.
 */
package com.mc.wifi.onedot.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.main.WifiDetailYDTActivity
import com.mc.wifi.onedot.wificore.WifiInfo
import com.wifikit.wifi.core.state.ConnectChangeListener

/**
 * The nearby networks: name, strength and security, the connected one marked. A tap opens the
 * network's detail screen, which reports back to listener.
 */
class YDTWifiAdapter(
    private val activity: Activity,
    private val listener: ConnectChangeListener?
) : RecyclerView.Adapter<YDTWifiAdapter.ViewHolder>() {
    /**
     * A null list counts as empty. The adapter reads it only when asked, so whoever replaces or
     * changes it has to notify the adapter for the rows to change.
     */
    var data: MutableList<WifiInfo>? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_item_wifi_name)
        val info: TextView = view.findViewById(R.id.tv_item_wifi_info)
        val connected: TextView = view.findViewById(R.id.tv_item_wifi_connected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_wifi_ydt, parent, false))
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount gives 0 while data is null, so a bind only runs with data set and position
        // in 0 until size.
        val wifiInfo = data!![position]
        holder.name.text = wifiInfo.ssid
        // For example, strength 72 and "WPA2" show "72%  WPA2", with two spaces between them.
        holder.info.text = "" + wifiInfo.signalStrength + "%  " + wifiInfo.security
        holder.connected.visibility = if (wifiInfo.isConnected) View.VISIBLE else View.GONE
        // The lambda captures this position's wifiInfo. A recycled holder gets a new listener on
        // each rebind, so a tap never opens a stale entry.
        holder.itemView.setOnClickListener {
            WifiDetailYDTActivity.actionStart(activity, wifiInfo, listener)
        }
    }
}
