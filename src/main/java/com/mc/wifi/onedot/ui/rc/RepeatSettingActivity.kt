/*
 * Lets the user pick a repeat mode for a schedule (no repeat, daily, or weekly on the start date's
 * weekday) and returns it to the caller as an activity result. actionStart stores the initial mode
 * and start date in companion fields before launching, because the intent carries no extras;
 * initView then reads those fields to preselect a radio button and its label. Radio changes update
 * repeatState, and the title button sends it back with RESULT_OK. Cancel and back compare it with
 * the launch value and ask for confirmation through ReminderSettingDialog before leaving with
 * unsaved changes.
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.util.RxUtils
import com.mc.wifi.onedot.util.StatusBarUtil

class RepeatSettingActivity : BaseYDTActivity() {
    /**
     * A new dialog is built on each unsaved exit attempt; this field only holds the latest one.
     */
    private var reminderSettingDialog: ReminderSettingDialog? = null

    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.repeat_setting
    }

    companion object {
        /**
         * The mode at launch, compared with repeatState to tell whether the user changed anything.
         */
        private var defaultRepeatState = 0 //默认重复状态信息
        /**
         * Stored in the companion, so it keeps its last value after the activity finishes until
         * the next actionStart overwrites it.
         */
        var repeatState = 0 //记录当前重复状态信息
        /**
         * The begin date is used only to build the weekday label for mode 2.
         */
        private var beginYear = 0
        private var beginMonth = 0
        private var beginDay = 0

        /**
         * Must be used to open this screen: starting the activity any other way reuses whatever
         * the companion fields last held.
         */
        fun actionStart(
            activity: Activity,
            requestCode: Int,
            state: Int,
            year: Int,
            month: Int,
            day: Int
        ) {
            defaultRepeatState = state
            repeatState = state
            beginYear = year
            beginMonth = month
            beginDay = day
            val intent = Intent(activity, RepeatSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_repeat_setting_top))
        StatusBarUtil.darkMode(this, true)
        // Cancel finishes at once only if the selection still equals the launch mode; otherwise
        // the confirmation dialog decides.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            if (defaultRepeatState == repeatState)
                finish()
            else {
                initReminderSettingDialog()
            }
        }
        findViewById<TextView>(R.id.tv_right_title).run {
            // Confirm puts repeatState under "repeatSettingState", which the caller reads in
            // onActivityResult with the requestCode given to actionStart.
            RxUtils.doubleClick(this, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    val intent = Intent()
                    intent.putExtra("repeatSettingState", repeatState)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
        }
        // The listener is registered before the preselection below, so checking a button there
        // also fires it and sets the same mode and label again.
        findViewById<RadioGroup>(R.id.schedule_repeat_radio_all).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.schedule_repeat_radio_one -> {
                    repeatState = 0
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
                }
                R.id.schedule_repeat_radio_two -> {
                    repeatState = 1
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
                }
                R.id.schedule_repeat_radio_three -> {
                    // The label is "每" followed by the weekday that DateUtils.getWeek returns for
                    // the stored begin date.
                    repeatState = 2
                    findViewById<TextView>(R.id.repeat_setting_checked).text =
                        "每${DateUtils.getWeek(beginYear, beginMonth, beginDay)}"
                }
            }
        }
        // A mode other than 0, 1 or 2 checks no button and leaves the label as the layout defines
        // it.
        when (repeatState) {
            0 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
            }
            1 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
            }
            2 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text =
                    "每${DateUtils.getWeek(beginYear, beginMonth, beginDay)}"
            }
        }
    }

    /**
     * Back follows the same rule as the cancel button.
     */
    override fun onBackPressed() {
        if (defaultRepeatState == repeatState)
            finish()
        else {
            initReminderSettingDialog()
        }
    }

    /**
     * Only sure() is handled; it finishes without setResult, so the caller receives
     * RESULT_CANCELED and the mode it passed in stays in effect.
     */
    private fun initReminderSettingDialog() {
        reminderSettingDialog = ReminderSettingDialog(this)
        reminderSettingDialog?.run {
            setOnSelectButtonListener(object : ReminderSettingDialog.OnSelectButtonListener {
                override fun sure() {
                    finish()
                }
            })
        }
        if (reminderSettingDialog != null) {
            reminderSettingDialog!!.show()
        }
    }
}
