/*
 * Extension getters on any Fragment for the Wi-Fi tab's views, each a fresh lookup through
 * Views.find and so through fragment.getView(). A getter read from a callback that outlives
 * onDestroyView yields null. Kotlin lets that null through the platform type without "?.", so it
 * only fails where it is dereferenced. The type argument is a cast, so a mismatch with the layout
 * throws on read.
 */
package kotlinx.android.synthetic.main.fragment_wifi_ydt

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mc.wifi.onedot.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.Views

// The views of layout/fragment_wifi_ydt.xml, as the removed kotlin-android-extensions plugin gave
// them: null once the fragment has no view.
val Fragment.rl_main_top get() = Views.find<RelativeLayout>(this, R.id.rl_main_top)
val Fragment.rl_wifi_connected get() = Views.find<RelativeLayout>(this, R.id.rl_wifi_connected)
val Fragment.rl_wifi_disconnect get() = Views.find<RelativeLayout>(this, R.id.rl_wifi_disconnect)
val Fragment.rl_no_wifi get() = Views.find<RelativeLayout>(this, R.id.rl_no_wifi)
val Fragment.ll_xh get() = Views.find<LinearLayout>(this, R.id.ll_xh)
val Fragment.iv_wifi_now get() = Views.find<ImageView>(this, R.id.iv_wifi_now)
val Fragment.tv_wifi_name get() = Views.find<TextView>(this, R.id.tv_wifi_name)
val Fragment.tv_wifi_strength get() = Views.find<TextView>(this, R.id.tv_wifi_strength)
val Fragment.tv_wifi_open get() = Views.find<TextView>(this, R.id.tv_wifi_open)
val Fragment.ll_password get() = Views.find<LinearLayout>(this, R.id.ll_password)
val Fragment.ll_rubbing_net get() = Views.find<LinearLayout>(this, R.id.ll_rubbing_net)
val Fragment.ll_net_speed get() = Views.find<LinearLayout>(this, R.id.ll_net_speed)
val Fragment.fl_a_container get() = Views.find<FrameLayout>(this, R.id.fl_a_container)
val Fragment.ll_wifi_list get() = Views.find<LinearLayout>(this, R.id.ll_wifi_list)
val Fragment.iv_wifi_refresh get() = Views.find<ImageView>(this, R.id.iv_wifi_refresh)
/**
 * This is the only getter whose type comes from outside the Android SDK and AndroidX: the
 * SmartRefreshLayout library's pull-to-refresh container.
 */
val Fragment.refreshLayout get() = Views.find<SmartRefreshLayout>(this, R.id.refreshLayout)
/**
 * Each read repeats a findViewById search of the fragment's view tree, so code that touches the
 * list many times in a row pays for that search each time.
 */
val Fragment.rv_wifi_list get() = Views.find<RecyclerView>(this, R.id.rv_wifi_list)
val Fragment.ll_wifi_no_open get() = Views.find<LinearLayout>(this, R.id.ll_wifi_no_open)
val Fragment.tv_wifi_open2 get() = Views.find<TextView>(this, R.id.tv_wifi_open2)
val Fragment.ll_wifi_no_loca get() = Views.find<LinearLayout>(this, R.id.ll_wifi_no_loca)
val Fragment.tv_wifi_loca get() = Views.find<TextView>(this, R.id.tv_wifi_loca)
