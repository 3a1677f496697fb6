/*
 * Shows one WiFi network's details and drives connecting to it or leaving it. The network and a
 * change listener are handed over through companion fields that actionStart sets before launch.
 * initData fills the screen from them, and initView wires the back and connect/disconnect buttons.
 * Pressing the connect button registers a receiver for network and supplicant broadcasts, then
 * opens the disconnect dialog, connects a saved network directly, or asks for a password. The
 * receiver reports CONNECTED or DISCONNECTED to the listener and closes the screen; on an
 * authentication error it uses isNeedPassword to relabel the button and retry.
 */
package com.mc.wifi.onedot.ui.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.NetworkInfo.DetailedState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.wifikit.wifi.core.state.ConnectChangeListener
import wifikit.wifikit.connect.connect.helper.WifiConnectHelper
import wifikit.wifikit.connect.connect.helper.WifiNetworkUtils

import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.util.StatusBarUtil
import com.mc.wifi.onedot.util.ToastUtils
import com.mc.wifi.onedot.wificore.WifiInfo
import com.mc.wifi.onedot.dialog.WiFiConnectDialogYDT
import com.mc.wifi.onedot.dialog.WiFiDisconnectDialogYDT

class WifiDetailYDTActivity : BaseYDTActivity() {
  var mBroadcastReceiver: BroadcastReceiver? = null
  /**
   * Creates the receiver lazily with a double check locked on the receiver class, so later calls
   * and unRegisterReceiver use the same instance.
   */
  private fun getReceiver(): BroadcastReceiver? {
    if (null == mBroadcastReceiver) {
      synchronized(WiFiConnectReceiver::class.java) {
        if (null == mBroadcastReceiver)
          mBroadcastReceiver = WiFiConnectReceiver()
      }
    }
    return mBroadcastReceiver
  }

  /**
   * Listens for NETWORK_STATE_CHANGED_ACTION, which drives the connect and disconnect outcome, and
   * SUPPLICANT_STATE_CHANGED_ACTION, which carries the authentication error.
   */
  fun registerReceiver() {
    val intentFilter = IntentFilter()
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
    intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
    registerReceiver(this.getReceiver(), intentFilter)
  }

  /**
   * Does nothing if no receiver was ever created; any exception from unregistering is swallowed so
   * teardown carries on.
   */
  private fun unRegisterReceiver() {
    mBroadcastReceiver?.run {
      try {
        unregisterReceiver(this@WifiDetailYDTActivity.mBroadcastReceiver)
      } catch (e: Exception) {
      }
    }
  }

  /**
   * Inner class so it can read and write the activity's state, isNeedPassword, isClearWifi and
   * views directly.
   */
  inner class WiFiConnectReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
      when {
        // Inside this branch the action matched, so intent is known to be non-null; any exception
        // while reading the extra is caught and printed below.
        WifiManager.NETWORK_STATE_CHANGED_ACTION == intent?.action -> {
          try {
            if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
              // 网络变化
              val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
              val detailedState = networkInfo.detailedState
              Log.e(TAG, "" + detailedState.toString())
              // Every branch records the new state in state; only DISCONNECTED and CONNECTED can
              // finish the screen.
              when (detailedState) {

                DetailedState.IDLE -> {
                  state = DetailedState.IDLE
                  //断开连接(当WiFi未连接的时候回调该方法)
                  Log.e(TAG, "DISCONNECTED")
                }
                DetailedState.SCANNING -> {
                  state = DetailedState.SCANNING
                  Log.e(TAG, "DISCONNECTED")
                }
                //正在断开连接
                DetailedState.DISCONNECTING -> {
                  state = DetailedState.DISCONNECTING
                  Log.e(TAG, "DISCONNECTED")
                }
                //断开连接(当WiFi未连接的时候回调该方法)
                DetailedState.DISCONNECTED -> {
                  state = DetailedState.DISCONNECTED
                  Log.e(TAG, "DISCONNECTED")
                  // Only meaningful when the screen was opened for the currently connected
                  // network, so a disconnect of some other attempt does not close it.
                  if(mWifiInfo!!.isConnected){
                    listener?.connectChange("DISCONNECTED")
                    finish() //关闭当前activity
                  }
                }
                //连接失败
                DetailedState.FAILED -> {
                  state = DetailedState.FAILED
                  Log.e(TAG, "FAILED")

                }
                //被屏蔽
                DetailedState.BLOCKED -> {
                  state = DetailedState.BLOCKED
                  Log.e(TAG, "BLOCKED")
                }
                //正在连接
                DetailedState.CONNECTING -> {
                  state = DetailedState.CONNECTING
                  Log.e(TAG, "CONNECTING")
                }
                //正在认证
                DetailedState.AUTHENTICATING -> {
                  state = DetailedState.AUTHENTICATING
                  Log.e(TAG, "AUTHENTICATING")
                }
                //正在获取IP地址
                DetailedState.OBTAINING_IPADDR -> {
                  state = DetailedState.OBTAINING_IPADDR
                  Log.e(TAG, "OBTAINING_IPADDR： 额外信息：" + networkInfo.extraInfo)
                }
                //已连接
                DetailedState.CONNECTED -> {
                  state = DetailedState.CONNECTED
                  Log.e(TAG, "CONNECTED")

                  var connectedWifiSSID = WifiNetworkUtils.getCurrentSsid()
                  // Requires that the screen was opened for a disconnected network and that the
                  // now-current SSID, stripped of quotes, is the one shown. For example, a current
                  // SSID of "\"Home\"" becomes Home and matches ssid Home.
                  if(!mWifiInfo!!.isConnected && connectedWifiSSID.replace("\"","") == mWifiInfo!!.ssid){
                    listener?.connectChange("CONNECTED")
                    ToastUtils.showShort("连接成功")
                    finish() //关闭当前activity
                  }
                }
                //已挂起
                DetailedState.SUSPENDED -> {
                  state = DetailedState.SUSPENDED
                  Log.e(TAG, "SUSPENDED")
                }
                else -> {
                  state = DetailedState.IDLE
                  Log.e(TAG, "Default")
                }
              }
            } else {
              Log.e(TAG, "广播中没有：WifiManager.EXTRA_NETWORK_INFO")
            }

          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
        //广播：密码错误
        WifiManager.SUPPLICANT_STATE_CHANGED_ACTION == intent?.action -> {
          // When the extra is missing, the -1 default never equals ERROR_AUTHENTICATING, so
          // nothing happens.
          val error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
          if (error == WifiManager.ERROR_AUTHENTICATING) {
            // Depends on how the connection attempt was started: 0 for a saved configuration, 1
            // for a typed password. The initial -1 matches neither branch, so failures of attempts
            // not started here are ignored.
            when (isNeedPassword) {
              0 -> {
                ToastUtils.showShort("该WiFi保留错误的记录,请前往系统设置页面清除")
                // Sets the flag that makes the next button press open the system WiFi settings
                // instead of connecting.
                isClearWifi = true
                findViewById<TextView>(R.id.tv_connect_or_disconnect).isEnabled = true
                findViewById<TextView>(R.id.tv_connect_or_disconnect).text = "清除错误的WiFi记录"
                WifiConnectHelper.getInstance().connectSaved(mWifiInfo?.ssid, mWifiInfo?.password, true)
              }
              1 -> {

                ToastUtils.showShort("密码错误")
                findViewById<TextView>(R.id.tv_connect_or_disconnect).isEnabled = true
                findViewById<TextView>(R.id.tv_connect_or_disconnect).text = "立即连接"
                WifiConnectHelper.getInstance().connectSaved(mWifiInfo?.ssid, mWifiInfo?.password, true)
              }
            }
          }
        }
      }
    }
  }

  companion object {

    /**
     * Static hand-off to the new instance, shared by every instance; actionStart must run before
     * launch because initView and initData read it.
     */
    var mWifiInfo: WifiInfo? = null
    var listener: ConnectChangeListener? = null
    fun actionStart(
        activity: Activity,
        wifiInfo: WifiInfo,
        connectChangeListener: ConnectChangeListener?
    ) {
      mWifiInfo = wifiInfo
      this.listener = connectChangeListener
      activity.startActivity(Intent(activity, WifiDetailYDTActivity::class.java))
    }
  }

  override fun setLayoutId(): Int {
    return R.layout.activity_wifi_detail
  }

  /**
   * Sets up only listeners here; the displayed values come from initData.
   */
  override fun initView(savedInstanceState: Bundle?) {

    val title_view = findViewById<RelativeLayout>(R.id.rl_com_title)
    StatusBarUtil.setPaddingSmart(this, title_view)
    //返回按钮
    findViewById<ImageView>(R.id.iv_com_back).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {

        finish()
      }
    })

    //连接或断开WiFi
    findViewById<TextView>(R.id.tv_connect_or_disconnect).setOnClickListener(object : View.OnClickListener {
      override fun onClick(p0: View?) {
        val activity = this@WifiDetailYDTActivity
        // Without a network from actionStart there is nothing to connect or disconnect, and no
        // receiver is registered.
        if (null == mWifiInfo) {
          return
        }
        //开启广播
        activity.registerReceiver()

        // For the connected network, the dialog's confirm action only opens the system WiFi
        // settings; no disconnect call is made here.
        if (mWifiInfo!!.isConnected) {        //当前已连接

          val dialog = WiFiDisconnectDialogYDT(this@WifiDetailYDTActivity)
          dialog.setOnSelectButtonListener(object : WiFiDisconnectDialogYDT.OnSelectButtonListener {
            override fun sure() {
              //跳转WiFi页面

              var intent  = Intent(Settings.ACTION_WIFI_SETTINGS)
              startActivity(intent)
            }
          })
          dialog.show()

        } else {//未连接状态
          // Set after an authentication failure on a saved network: the press opens the system
          // WiFi settings and closes this screen.
          if (activity.isClearWifi == true) {
            var intent  = Intent(Settings.ACTION_WIFI_SETTINGS)
            startActivity(intent)
            finish()
            return
          }
          val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
          val savedWifiList: List<WifiConfiguration> = wifiManager.configuredNetworks
          var isSaveWifi = false

          // Saved SSIDs are quoted, so quotes are removed before comparing. The first match
          // connects directly without asking for a password and stops the search.
          for (i in 0 until savedWifiList.size) {
            val wifiConfiguration = savedWifiList.get(i)

            var saveSsid = wifiConfiguration.SSID.replace("\"", "");
            if (saveSsid == mWifiInfo!!.ssid) {         //WiFi名称相同

              isSaveWifi = true
              //已保存过的WiFi直接连接
              this@WifiDetailYDTActivity.findViewById<TextView>(R.id.tv_connect_or_disconnect).isEnabled = false
              this@WifiDetailYDTActivity.findViewById<TextView>(R.id.tv_connect_or_disconnect).text = "连接中..."

              activity.isNeedPassword = 0
              WifiConnectHelper.getInstance().connectNew(mWifiInfo?.ssid, mWifiInfo?.password)
              break
            }
          }
          // If no saved configuration matches, the dialog collects a password. The attempt is
          // marked as isNeedPassword 1 so that an authentication failure shows the wrong-password
          // message.
          if (!isSaveWifi) {   //检测没有保存过WiFi
            val dialog = WiFiConnectDialogYDT(activity, mWifiInfo?.ssid ?: "")
            dialog.setOnSelectButtonListener(object : WiFiConnectDialogYDT.OnSelectButtonListener {
              override fun sure(password: String) {
                activity.isNeedPassword = 1
                this@WifiDetailYDTActivity.findViewById<TextView>(R.id.tv_connect_or_disconnect).isEnabled = false
                this@WifiDetailYDTActivity.findViewById<TextView>(R.id.tv_connect_or_disconnect).text = "连接中..."
                WifiConnectHelper.getInstance().connectWithPassword(mWifiInfo!!.ssid, mWifiInfo!!.password, password)
              }
            })
            dialog.show()
          }
        }
      }
    })
  }


  val TAG = "WifiDetailActivity"

  /**
   * A connected network also shows the IP and the current link speed, which WifiInfo.getLinkSpeed
   * reports in Mbps; otherwise the button offers to connect.
   */
  override fun initData() {
    findViewById<TextView>(R.id.tv_wifi_name).text = mWifiInfo?.ssid   //名称
    // The strength is shown as a percentage, for example 72 becomes 72%.
    findViewById<TextView>(R.id.tv_wifi_strength).text = "" + mWifiInfo?.signalStrength + "%"    //信号强度
    findViewById<TextView>(R.id.tv_wifi_encryption_type).text = mWifiInfo?.security   //加密类型

    //当前连接显示的内容
    if (null != mWifiInfo && mWifiInfo!!.isConnected) {
      findViewById<TextView>(R.id.tv_connect_or_disconnect).text = "断开连接"

      findViewById<LinearLayout>(R.id.ll_wifi_ip).visibility = View.VISIBLE //显示IP
      findViewById<LinearLayout>(R.id.ll_wifi_speed).visibility = View.VISIBLE //显示连接速度

      val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
      var wifiInfo = wifiManager.connectionInfo
      var maxSpeed = wifiInfo.getLinkSpeed() //最大传输速度
      findViewById<TextView>(R.id.tv_wifi_most_speed).text = "" + maxSpeed+"Mbps"
      findViewById<TextView>(R.id.tv_wifi_ip).text =     WifiNetworkUtils.formatIp(wifiInfo.ipAddress)
      return
    }
    findViewById<TextView>(R.id.tv_connect_or_disconnect).text = "立即连接"

  }

  /**
   * Starts at -1 and is set by the button handler just before the connect call, so the receiver
   * can tell which path failed.
   */
  var isNeedPassword = -1//0：连接已保存的WiFi
  //1：使用输入的密码连接
  var isClearWifi = false//是否需要清除错误的Wifi密码
  /**
   * Most recent DetailedState recorded by the receiver.
   */
  var state = DetailedState.IDLE


  /**
   * Unregisters the receiver, which may have been registered by a button press, when the activity
   * is destroyed.
   */
  override fun onDestroy() {
    super.onDestroy()
    unRegisterReceiver()
  }

}
