/*
 * Drives the home Wi-Fi screen: it registers an observer with WifiScanner, fills a RecyclerView
 * adapter with the scanned networks, and switches which panels are visible (Wi-Fi off, no location
 * permission, connected, disconnected, list). Wi-Fi state callbacks set wifiOpen, and showWifiOpen
 * waits 500 ms, reads WifiStateHolder's connect info, updates the panels through setConnectInfo
 * and re-marks each list entry as connected or not. Pull-to-refresh, the refresh icon, the Wi-Fi
 * switch receiver and a location grant all rescan through getWifiList. At start it also fetches an
 * update config in a coroutine; onDestroy unregisters EventBus and cancels that coroutine.
 */
package com.mc.wifi.onedot.ui.main

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.adapter.YDTWifiAdapter
import com.mc.wifi.onedot.bean.MessageWrap
import com.mc.wifi.onedot.bean.YDTUpdateInfoBean
import com.mc.wifi.onedot.bean.YDTUpdateRequest
import com.mc.wifi.onedot.dialog.UpdateDialogYDT
import com.mc.wifi.onedot.net.RetrofitClient
import com.mc.wifi.onedot.ui.base.BaseYDTFragment
import com.mc.wifi.onedot.ui.netspeed.NetSpeedYDTActivity
import com.mc.wifi.onedot.util.AppSizeUtils
import com.mc.wifi.onedot.util.AppUtils
import com.mc.wifi.onedot.util.ChannelUtil
import com.mc.wifi.onedot.util.RxUtils
import com.mc.wifi.onedot.util.StatusBarUtil
import com.mc.wifi.onedot.util.ToastUtils
import com.mc.wifi.onedot.wificore.WifiInfo
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.wifikit.wifi.core.state.ConnectChangeListener
import com.wifikit.wifi.core.state.GpsGuideDialog
import com.wifikit.wifi.core.state.WifiConnectInfo
import com.wifikit.wifi.core.state.WifiScanner
import com.wifikit.wifi.core.state.WifiStateHolder
import com.wifikit.wifi.core.state.WifiStateObserver
import com.wifikit.wifi.core.state.WifiSwitchListener
import com.wifikit.wifi.core.state.WifiSwitchReceiver
import com.wifikit.wifi.core.store.WifiNameStore
import kotlinx.android.synthetic.main.fragment_wifi_ydt.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Besides hosting the screen, the fragment passes itself to YDTWifiAdapter and to
 * WifiDetailYDTActivity.actionStart, and its connectChange callback re-runs showWifiOpen.
 */
class WifiYDTFragment : BaseYDTFragment() ,ConnectChangeListener{
    var wifiAdapter: YDTWifiAdapter? = null
    private var versionDialog: UpdateDialogYDT?=null
    private var updateJob: Job? = null
    private var manufacturer: String? = null
    private var connected: Boolean = false
    private var notificationEnabled: Boolean = false
    /**
     * Last enabled state reported by the observer; setConnectInfo does nothing while it is false,
     * so the Wi-Fi-off panels set by showWifiClose stay in place.
     */
    var wifiOpen: Boolean = false
    val PROTECT = 2
    /**
     * Turned false when location permission is denied and back to true only on a grant; while
     * false, setConnectInfo forces the location panel over the list.
     */
    var wifiLoca: Boolean = true

    override fun setLayoutResId(): Int {
        return R.layout.fragment_wifi_ydt
    }
    override fun initView() {
        // Needed for onEvent to receive MessageWrap posts; balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(requireActivity(), rl_main_top)

        // The adapter must exist before the observer is registered, because onWiFiListChange
        // dereferences wifiAdapter with !!.
        wifiAdapter = YDTWifiAdapter(requireActivity(),this@WifiYDTFragment)
        WifiScanner.register(context!!, wiFiObserver)
        val layoutManager = LinearLayoutManager(requireContext())

        rv_wifi_list.layoutManager = layoutManager
        rv_wifi_list.adapter = wifiAdapter

        RxUtils.doubleClick(ll_password, object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().startActivity<WifiPasswordYDTActivity>()
            }

        })
        RxUtils.doubleClick(ll_rubbing_net, object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().startActivity<SafeSpeedYDTActivity>()
            }

        })
        RxUtils.doubleClick(ll_net_speed, object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().startActivity<NetSpeedYDTActivity>()
            }

        })
        updateVersion()
        refreshLayout!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            // Rescanning only re-registers the observer, so the spinner is closed at once rather
            // than when the new list arrives through onWiFiListChange.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getWifiList()
                refreshLayout.finishRefresh()
            }

        })
        RxUtils.doubleClick(iv_wifi_refresh,object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                //旋转动画
                val circle_anim = AnimationUtils.loadAnimation(context, R.anim.anim_round_rotate)!!
                val interpolator = LinearInterpolator()  //设置匀速旋转
                circle_anim.setInterpolator(interpolator)
                iv_wifi_refresh.startAnimation(circle_anim)  //开始动画
                // The rescan is started from onAnimationEnd, so a tap on the icon scans only after
                // one full rotation has played.
                circle_anim.setAnimationListener(object : Animation.AnimationListener{
                    override fun onAnimationEnd(p0: Animation?) {
                        Log.e("wifi list ", "animation end")
                        getWifiList()
                    }

                    override fun onAnimationRepeat(p0: Animation?) {
                    }

                    override fun onAnimationStart(p0: Animation?) {
                    }
                })

            }
        })
    }


    private var mGpsGuideDialog: GpsGuideDialog? = null
    private val wiFiObserver: WifiStateObserver = object : WifiStateObserver {
        override fun onWifiStateChange(wifiEnabled: Boolean) {
            wifiOpen = wifiEnabled
            if (wifiEnabled) {
                showWifiOpen()
            } else {
                showWifiClose()
            }
        }

        // A null or empty result returns early, leaving the previous adapter data and header text
        // unchanged.
        override fun onWiFiListChange(wiFiList: MutableList<WifiInfo>?) {
            if (null == wiFiList || wiFiList.size == 0) {
                return
            }
            wifiAdapter!!.data = wiFiList
            saveWifiName(wiFiList)
            wifiAdapter!!.notifyDataSetChanged()

            // The synthetic view is null once the fragment's view is gone; the adapter has already
            // been updated, and only the header work is skipped.
            if (tv_wifi_strength == null) {
                return
            }
            // The header shows the first entry of the list, whether or not that entry is the
            // connected network.
            tv_wifi_name.text = wiFiList[0].ssid
            tv_wifi_strength.text = wiFiList[0].signalStrength.toString() + "%"

            // Levels 1 to 4 all load the same wf_3 image; any other level leaves the current image
            // as it is.
            when (wiFiList[0].signalLevel) {
                1 -> {
                    Glide.with(requireActivity())
                        .load(R.mipmap.wf_3)
                        .into(iv_wifi_now)
                }
                2 -> {
                    Glide.with(requireActivity())
                        .load(R.mipmap.wf_3)
                        .into(iv_wifi_now)
                }
                3 -> {
                    Glide.with(requireActivity())
                        .load(R.mipmap.wf_3)
                        .into(iv_wifi_now)
                }
                4 -> {
                    Glide.with(requireActivity())
                        .load(R.mipmap.wf_3)
                        .into(iv_wifi_now)
                }
            }
            // Both listeners capture this list, so a tap opens the detail screen for the first
            // entry of the latest scan.
            iv_wifi_now.setOnClickListener(View.OnClickListener {
                clickWifi(wiFiList[0])
            })
            ll_xh.setOnClickListener(View.OnClickListener {
                clickWifi(wiFiList[0])
            })
        }

        override fun onGpsStateChange(enabled: Boolean) {
            // The guide dialog is closed only when GPS has been switched on and the dialog is
            // actually showing.
            if (enabled && mGpsGuideDialog != null && mGpsGuideDialog!!.isShowing) {
                mGpsGuideDialog!!.dismiss()
            }
        }

        override fun onGpsPermissionDeny() {
            showGpsGuideDialog()
        }

        override fun onLocationPermissionDeny() {
            // The flag is set before the view check, so even if the view is gone a later
            // setConnectInfo still shows the location panel.
            wifiLoca = false

            val ll_wifi_list = ll_wifi_list ?: return

            ll_wifi_no_open.visibility = View.GONE
            ll_wifi_list.visibility = View.GONE
            ll_wifi_no_loca.visibility = View.VISIBLE
            // With no scan data, taps on the header open the detail screen with the placeholder
            // built by clickWifiNull.
            ll_xh.setOnClickListener(View.OnClickListener {
                clickWifiNull()
            })
            iv_wifi_now.setOnClickListener(View.OnClickListener {
                clickWifiNull()
            })
            tv_wifi_loca.setOnClickListener(View.OnClickListener {
                // A grant restores wifiLoca and rescans; a denial only shows the toast from
                // toSetting.
                SoulPermission.getInstance().checkAndRequestPermissions(
                    Permissions.build(android.Manifest.permission.ACCESS_FINE_LOCATION),
                    object : CheckRequestPermissionsListener {
                        override fun onAllPermissionOk(permissions: Array<Permission>) {
                            wifiLoca = true
                            getWifiList()
                        }

                        override fun onPermissionDenied(permissions: Array<Permission>) {
                            toSetting()
                        }
                    })
            })
        }
    }

    fun clickWifi(wifiInfo: WifiInfo){
        WifiDetailYDTActivity.actionStart(requireActivity(),wifiInfo,this)
    }
    fun clickWifiNull(){
        // Placeholder entry with fixed values, marked connected, used when no scanned network is
        // available to show.
        var wifiInfo:WifiInfo= WifiInfo()
        wifiInfo.ssid="unknown ssid"
        wifiInfo.signalStrength=99
        wifiInfo.security="WPA/WPA2"
        wifiInfo.setConnected(true)
        WifiDetailYDTActivity.actionStart(requireActivity(),wifiInfo,this)
    }
    fun getWifiList() {
        // Same registration as in initView; repeating it is how every refresh path asks for a new
        // scan.
        WifiScanner.register(context!!, wiFiObserver)
    }

    fun saveWifiName(list: MutableList<WifiInfo>) {
        // Picks the first entry flagged connected; with none, or with a null or empty SSID, the
        // stored name falls back to "未知", so saveName never receives null.
        val connectedWifi = list.firstOrNull { it.isConnected() }

        val wifiName = if (connectedWifi != null && !connectedWifi.ssid.isNullOrEmpty()) {
            connectedWifi.ssid
        } else {
            "未知"
        }

        WifiNameStore.getInstance().saveName(wifiName!!)
    }

    private fun setConnectInfo(connectInfo: WifiConnectInfo) {
        // Returns when the views are gone, since this runs from a delayed Handler post.
        val rl_no_wifi = rl_no_wifi ?: return
        if (!wifiOpen) {
            return
        }

        if (connectInfo.isConnected) {
            rl_no_wifi.visibility = View.GONE
            ll_wifi_no_open.visibility = View.GONE
            ll_wifi_no_loca.visibility = View.GONE
            rl_wifi_disconnect.visibility = View.GONE
            ll_wifi_list.visibility = View.VISIBLE
            rl_wifi_connected.visibility = View.VISIBLE
            // When the connect info carries the "unknown ssid" placeholder, the header keeps its
            // previous text, such as the first scan entry's SSID.
            if (connectInfo.ssid != "unknown ssid") {
                tv_wifi_name.text = connectInfo.ssid
            }

        } else {
            rl_no_wifi.visibility = View.GONE
            rl_wifi_connected.visibility = View.GONE
            ll_wifi_no_open.visibility = View.GONE
            ll_wifi_no_loca.visibility = View.GONE
            ll_wifi_list.visibility = View.VISIBLE
            rl_wifi_disconnect.visibility = View.VISIBLE
        }
        // Checked after the connection branch on purpose: it overrides the list visibility set
        // just above whenever location permission is missing.
        if (!wifiLoca) {
            ll_wifi_no_open.visibility = View.GONE
            ll_wifi_list.visibility = View.GONE
            ll_wifi_no_loca.visibility = View.VISIBLE
            tv_wifi_loca.setOnClickListener(View.OnClickListener {
                SoulPermission.getInstance().checkAndRequestPermissions(
                    Permissions.build(android.Manifest.permission.ACCESS_FINE_LOCATION),
                    object : CheckRequestPermissionsListener {
                        override fun onAllPermissionOk(permissions: Array<Permission>) {
                            wifiLoca = true
                            getWifiList()
                        }

                        override fun onPermissionDenied(permissions: Array<Permission>) {
                            toSetting()
                        }
                    })
            })
        }
    }


    /**
     * The dialog is created once and reused; show is skipped when it is already visible.
     */
    fun showGpsGuideDialog() {
        if (mGpsGuideDialog == null) {
            mGpsGuideDialog = GpsGuideDialog(requireActivity(), R.style.CustomDialogWhite)
        }
        if (!mGpsGuideDialog!!.isShowing) {
            mGpsGuideDialog!!.show()
        }
    }

    fun toSetting() {
        ToastUtils.showLong("App需要授予定位权限扫描附近WiFi")
    }

    private fun wifiSwitchListener() {
        // When Wi-Fi is reported switched on, the list is rescanned through getWifiList.
        WifiSwitchReceiver(context, object : WifiSwitchListener {
            override fun wifiSwitchOpen() {
                getWifiList()
            }
        })
    }

    /**
     * The status text is only logged; any change leads to the same delayed refresh in
     * showWifiOpen.
     */
    override fun connectChange(status: String) {
        Log.e("wifi connect status = ", status.toString())
        showWifiOpen()
    }

    override fun initData() {
        fl_a_container.visibility = View.GONE
        getNetSpeedData()
    }

    private fun getNetSpeedData() {
    }

    /**
     * Fetches the remote update config and shows UpdateDialogYDT when the server reports a newer
     * version.
     */
    fun updateVersion() {
        val request = YDTUpdateRequest()
        request.appSource = "ydtwf"
        request.channelName = ChannelUtil.getChannel(requireActivity())
        request.configKey = "version_message_info"

        // 启动协程
         updateJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RetrofitClient(1).getService()
                val result = apiService.getUpdate(request)
                // A dialog needs all of: code 200, a non-empty configValue that Gson parses,
                // data.status equal to 1, and a non-null versionId.
                if (result.code == 200) {
                    if (result.data != null && !result.data!!.configValue.isNullOrEmpty()) {
                        val bean = Gson().fromJson(
                            result.data!!.configValue,
                            YDTUpdateInfoBean::class.java
                        )
                        if (result.data!!.status == 1 && bean != null) {
                            if (bean.versionId != null) {
                                // AppSizeUtils.isUpdata compares the installed version name with
                                // versionId; only a true result builds and shows the dialog.
                                if (AppSizeUtils.isUpdata(
                                        AppUtils.getAppVersionName(),
                                        bean.versionId!!
                                    )
                                ) {
                                    versionDialog =
                                        UpdateDialogYDT(
                                            requireActivity(), bean.versionId, bean.versionBody,
                                            bean.downloadUrl, bean.mustUpdate
                                        )
                                    versionDialog!!.show()
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling stops a late response from reaching requireActivity() after the fragment is
        // destroyed.
        updateJob?.cancel()
    }

    /**
     * Delivered on the main thread; only the "update_net_speed" message is handled, by calling
     * getNetSpeedData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageWrap: MessageWrap) {
        when (messageWrap.message) {
            "update_net_speed" -> {
                getNetSpeedData()
            }
        }
    }

    fun showWifiClose() {
        // Returns when the view is gone; otherwise it hides the connected, disconnected and list
        // panels and shows the Wi-Fi-off panels.
        val rl_wifi_connected = rl_wifi_connected ?: return
        rl_wifi_connected.visibility = View.GONE
        rl_wifi_disconnect.visibility = View.GONE
        ll_wifi_list.visibility = View.GONE
        rl_no_wifi.visibility = View.VISIBLE
        ll_wifi_no_open.visibility = View.VISIBLE
        ll_wifi_no_loca.visibility = View.GONE
        // Both open buttons first create the switch receiver so a rescan follows, then ask
        // WifiManager to enable Wi-Fi; a null context skips the request.
        RxUtils.doubleClick(tv_wifi_open, object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                wifiSwitchListener()
                val wm = context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                wm?.isWifiEnabled = true
            }

        })
        RxUtils.doubleClick(tv_wifi_open2, object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                wifiSwitchListener()
                val wm = context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                wm?.isWifiEnabled = true
            }

        })
    }
    fun showWifiOpen() {
            // 延迟 500ms 再执行
            Handler(Looper.getMainLooper()).postDelayed({
                val connectInfo = WifiStateHolder.getConnectInfo()
                setConnectInfo(connectInfo)

                // Each entry is marked connected only when the connect info is connected and its
                // SSID, with quotes removed, equals the entry's SSID; for example "\"Home\""
                // matches an entry named Home.
                wifiAdapter?.data?.forEach { item ->
                    if (!connectInfo.isConnected) {
                        item.setConnected(false)
                    } else {
                        item.setConnected(
                            !connectInfo.ssid.isNullOrEmpty() &&
                                    connectInfo.ssid!!.replace("\"", "") == item.ssid
                        )
                    }
                }

                // Runs after the connected flags are updated, so the saved name and the redrawn
                // list both reflect the new connection.
                wifiAdapter?.data?.let {
                    saveWifiName(it)
                    wifiAdapter?.notifyDataSetChanged()
                }
            }, 500)

    }

}
