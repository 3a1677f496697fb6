package com.mc.wifi.onedot.ui

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.ui.main.WifiYDTFragment
import com.mc.wifi.onedot.ui.rc.Config
import com.mc.wifi.onedot.ui.rc.FragmentUtils
import com.mc.wifi.onedot.ui.rc.ScheduleFragment

/**
 * The launcher: a Wi-Fi tab and a schedule tab. The alarm clock's show intent carries
 * Config.OPEN_TAB = Config.TAB_ALARM and opens the schedule tab.
 */
class MainActivity : BaseYDTActivity() {
    private val fragments = arrayOf<Fragment>(WifiYDTFragment(), ScheduleFragment())
    private var currentFragment: Fragment? = null
    private lateinit var tabs: Array<TextView>

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        tabs = arrayOf(findViewById(R.id.tv_tab_wifi), findViewById(R.id.tv_tab_schedule))
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
    }

    override fun initData() {
        val open = if (intent.getIntExtra(Config.OPEN_TAB, 0) == Config.TAB_ALARM) 1 else 0
        // Both tabs are added at start: the hidden schedule tab still shows an alarm's reminder.
        selectTab(1 - open)
        selectTab(open)
    }

    private fun selectTab(index: Int) {
        currentFragment = FragmentUtils.switchContent(
            supportFragmentManager, currentFragment, fragments[index], R.id.fl_main, index, false
        )
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }
}
