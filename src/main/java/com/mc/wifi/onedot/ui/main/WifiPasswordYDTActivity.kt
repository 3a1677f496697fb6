package com.mc.wifi.onedot.ui.main

import android.os.Bundle
import android.view.View
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.util.StatusBarUtil

/**
 * The Wi-Fi password shortcut (WiFi密码) of the Wi-Fi tab: a title and back.
 */
class WifiPasswordYDTActivity : BaseYDTActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_wifi_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_com_title))
        findViewById<View>(R.id.iv_com_back).setOnClickListener { finish() }
    }

    override fun initData() {
    }
}
