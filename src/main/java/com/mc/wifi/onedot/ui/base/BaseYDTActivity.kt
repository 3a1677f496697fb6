package com.mc.wifi.onedot.ui.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Base screen: sets the content view from setLayoutId, then runs initView and initData.
 */
abstract class BaseYDTActivity : FragmentActivity() {

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }
}
