/*
 * Shows activity_safe_speed and pads its title bar by the status bar height. Back finishes the
 * screen, and initData loads nothing.
 */
package com.mc.wifi.onedot.ui.main

import android.os.Bundle
import android.view.View
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.util.StatusBarUtil

/**
 * The anti-rubbing shortcut (防蹭网) of the Wi-Fi tab: a title and back.
 */
class SafeSpeedYDTActivity : BaseYDTActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_safe_speed
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The padding keeps the title bar below the status bar.
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_com_title))
        findViewById<View>(R.id.iv_com_back).setOnClickListener { finish() }
    }

    override fun initData() {
    }
}
