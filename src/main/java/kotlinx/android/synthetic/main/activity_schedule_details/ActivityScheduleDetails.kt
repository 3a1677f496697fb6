/*
 * Extension getters on any Activity for the schedule-details views; each read calls
 * Activity.findViewById anew, with no caching. Unlike the fragment files, there is no Views.find
 * step, so a getter is null only when the current content view lacks the id, for example before
 * setContentView.
 */
package kotlinx.android.synthetic.main.activity_schedule_details

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mc.wifi.onedot.R

// Views of layout/activity_schedule_details, as the removed kotlin-android-extensions plugin gave them.
val Activity.schedule_details_rl_top get() = findViewById<RelativeLayout>(R.id.schedule_details_rl_top)
/**
 * The type argument is a cast on the found view: a getter whose type does not match the view in
 * the layout throws ClassCastException when read, rather than returning null.
 */
val Activity.schedule_details_iv_back get() = findViewById<TextView>(R.id.schedule_details_iv_back)
val Activity.schedule_details_tv_title get() = findViewById<TextView>(R.id.schedule_details_tv_title)
val Activity.schedule_details_tv_right_title get() = findViewById<TextView>(R.id.schedule_details_tv_right_title)
val Activity.schedule_details_name get() = findViewById<TextView>(R.id.schedule_details_name)
val Activity.schedule_details_time get() = findViewById<TextView>(R.id.schedule_details_time)
val Activity.schedule_details_remind_tip get() = findViewById<TextView>(R.id.schedule_details_remind_tip)
val Activity.schedule_details_remind_time get() = findViewById<TextView>(R.id.schedule_details_remind_time)
val Activity.schedule_details_repeat_tip get() = findViewById<TextView>(R.id.schedule_details_repeat_tip)
val Activity.schedule_details_category_tip get() = findViewById<TextView>(R.id.schedule_details_category_tip)
val Activity.schedule_details_switch_tip get() = findViewById<TextView>(R.id.schedule_details_switch_tip)
val Activity.schedule_details_tip_switch get() = findViewById<ImageView>(R.id.schedule_details_tip_switch)
val Activity.schedule_details_delete get() = findViewById<TextView>(R.id.schedule_details_delete)
