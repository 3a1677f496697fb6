/*
 * Lets the user pick when a reminder fires, using nine checkboxes, and hands the choice back to
 * the calling screen. The caller's list reaches this screen through the companion's static
 * remindList, not through the intent. initData ticks boxes from that list. Listeners keep state1
 * ("不提醒") apart from boxes 2–9. The done button rebuilds the same list object from the boxes and
 * returns it as an extra. Box 9 carries customTime and customType, which are edited in
 * CustomDateDialog, and leaving by back or cancel first goes through ReminderSettingDialog.
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.R.id
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.util.RxUtils
import com.mc.wifi.onedot.util.StatusBarUtil
import java.io.Serializable

class ReminderSettingActivity: BaseYDTActivity() {
    companion object{
        /**
         * Static and shared with the caller by reference, so remindSettingList's clear and add
         * change the caller's own list. It stays set after this screen closes. When it is null,
         * initData ticks only state1 and the done button sends no result.
         */
        var remindList: MutableList<RemindSettingBean>? = null
        /**
         * Use this rather than a bare intent, because the list travels only through remindList.
         * The intent carries no extras.
         */
        fun actionStart( activity: Activity, requestCode: Int, mList: MutableList<RemindSettingBean>?) {
            remindList = mList
            val intent = Intent(activity, ReminderSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
    private var reminderSettingDialog: ReminderSettingDialog? = null
    private var customDateDialog: CustomDateDialog? = null
    /**
     * Starting values for box 9, passed into CustomDateDialog. They are overwritten from a type-9
     * entry in initData and from the dialog's sure(), and written into the type-9 bean on done.
     */
    private var customTime = 1
    private var customType = 1

    override fun setLayoutId(): Int {
        return R.layout.activity_reminder_setting
    }

    /**
     * Builds a new dialog on each call. Its only callback, sure(), finishes without calling
     * setResult, so the caller gets no list back by this route.
     */
    private fun initReminderSettingDialog(){
        reminderSettingDialog = ReminderSettingDialog(this)
        reminderSettingDialog?.setOnSelectButtonListener(object : ReminderSettingDialog.OnSelectButtonListener {
            override fun sure() {
                finish()
            }
        })
        reminderSettingDialog?.show()
    }

    /**
     * Clears the list, then adds one bean per ticked box, with the box number as type. That type
     * is what initData switches on later. Example: boxes 3 and 9 ticked, with customTime 2 and
     * customType 1, gives [(3, 5), (9, 2, 1)]. If remindList is null, every call here does
     * nothing.
     */
    private fun remindSettingList() {
        remindList?.clear()
        if (findViewById<CheckBox>(id.reminder_setting_state1).isChecked) {
            remindList?.add(RemindSettingBean(1, -1))
        }
        if (findViewById<CheckBox>(id.reminder_setting_state2).isChecked) {
            remindList?.add(RemindSettingBean(2, 0))
        }
        if (findViewById<CheckBox>(id.reminder_setting_state3).isChecked) {
            remindList?.add(RemindSettingBean(3, 5))
        }
        if (findViewById<CheckBox>(id.reminder_setting_state4).isChecked) {
            remindList?.add(RemindSettingBean(4, 10))
        }
        if (findViewById<CheckBox>(id.reminder_setting_state5).isChecked) {
            remindList?.add(RemindSettingBean(5, 30))
        }
        if (findViewById<CheckBox>(id.reminder_setting_state6).isChecked) {
            remindList?.add(RemindSettingBean(6, 60))
        }
        if (findViewById<CheckBox>(id.reminder_setting_state7).isChecked) {
            remindList?.add(RemindSettingBean(7, 1440))
        }
        if (findViewById<CheckBox>(id.reminder_setting_state8).isChecked) {
            remindList?.add(RemindSettingBean(8, 4320))
        }
        if (findViewById<CheckBox>(id.reminder_setting_state9).isChecked) {
            remindList?.add(RemindSettingBean(9, customTime, customType))
        }
    }

    /**
     * Only boxes 2–9 are tested. Ticking state1 here also fires its listener, which unticks 2–9, a
     * no-op since they are already off.
     */
    private fun checkNoReminderIfNoneChecked() {
        //部分提醒时间全未选中，默认选中不提醒
        if (!findViewById<CheckBox>(id.reminder_setting_state2).isChecked &&
            !findViewById<CheckBox>(id.reminder_setting_state3).isChecked &&
            !findViewById<CheckBox>(id.reminder_setting_state4).isChecked &&
            !findViewById<CheckBox>(id.reminder_setting_state5).isChecked &&
            !findViewById<CheckBox>(id.reminder_setting_state6).isChecked &&
            !findViewById<CheckBox>(id.reminder_setting_state7).isChecked &&
            !findViewById<CheckBox>(id.reminder_setting_state8).isChecked &&
            !findViewById<CheckBox>(id.reminder_setting_state9).isChecked
        ) {
            findViewById<CheckBox>(id.reminder_setting_state1).isChecked = true
        }
    }

    /**
     * Entries with types outside 1–9 are ignored, and a repeated type just ticks the same box
     * again. An empty list falls back to state1. If initView's listeners are already attached, a
     * type-1 entry unticks any of boxes 2–9 ticked by earlier entries. The guard in boxes 2–9's
     * listeners stops their own programmatic ticks from touching state1.
     */
    override fun initData() {
        if (remindList != null) {
            if (remindList!!.size > 0) {
                for (i in 0 until remindList!!.size) {
                    when (remindList!![i].type) {
                        1 -> {
                            findViewById<CheckBox>(id.reminder_setting_state1).isChecked = true
                        }
                        2 -> {
                            findViewById<CheckBox>(id.reminder_setting_state2).isChecked = true
                        }
                        3 -> {
                            findViewById<CheckBox>(id.reminder_setting_state3).isChecked = true
                        }
                        4 -> {
                            findViewById<CheckBox>(id.reminder_setting_state4).isChecked = true
                        }
                        5 -> {
                            findViewById<CheckBox>(id.reminder_setting_state5).isChecked = true
                        }
                        6 -> {
                            findViewById<CheckBox>(id.reminder_setting_state6).isChecked = true
                        }
                        7 -> {
                            findViewById<CheckBox>(id.reminder_setting_state7).isChecked = true
                        }
                        8 -> {
                            findViewById<CheckBox>(id.reminder_setting_state8).isChecked = true
                        }
                        9 -> {
                            findViewById<CheckBox>(id.reminder_setting_state9).isChecked = true
                            // Only a type-9 entry restores the custom values, and a later type-9
                            // entry overwrites an earlier one.
                            customTime = remindList!![i].data
                            customType = remindList!![i].customType
                        }
                    }
                }
            } else {
                findViewById<CheckBox>(id.reminder_setting_state1).isChecked = true
            }
        } else {
            findViewById<CheckBox>(id.reminder_setting_state1).isChecked = true
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar below the status bar and asks for dark status-bar icons.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(id.rl_reminder_top))
        StatusBarUtil.darkMode(this, true)

        findViewById<TextView>(id.reminder_setting_tip).text =
            "提示：只有当您开启了" + resources.getString(R.string.app_name) + "的系统通知，并且将" +
                    resources.getString(R.string.app_name) + "加入了360手机助手、手机管家等管理软件的通知白名单，您才能收到日程提醒"


        //点击返回按钮
        findViewById<TextView>(id.tv_cancel).setOnClickListener {
            // The back text does not finish directly. It asks for confirmation first.
            initReminderSettingDialog()
        }

        //完成按钮点击
        RxUtils.doubleClick(findViewById(id.tv_right_title), object : RxUtils.OnEvent {
            // A result is set only for a non-empty list. Unticking state1 by hand while nothing
            // else is ticked leaves every box off, which gives an empty list. The screen then
            // closes with no result.
            override fun onEventClick() {
                remindSettingList()
                if (remindList != null) {
                    if (remindList!!.size > 0) {
                        val intent = Intent()
                        // The caller's list must be a Serializable implementation such as
                        // ArrayList, or this cast throws.
                        intent.putExtra("remindSettingList", remindList as Serializable)
                        setResult(Activity.RESULT_OK, intent)
                    }
                }
                finish()
            }
        })

        //设置提醒事件
        findViewById<CheckBox>(id.reminder_setting_state1).setOnCheckedChangeListener { _, b ->
            if (b) {
                // Runs on every tick of state1, whether by touch or by code, so "no reminder"
                // always clears the other choices.
                findViewById<CheckBox>(id.reminder_setting_state2).isChecked = false
                findViewById<CheckBox>(id.reminder_setting_state3).isChecked = false
                findViewById<CheckBox>(id.reminder_setting_state4).isChecked = false
                findViewById<CheckBox>(id.reminder_setting_state5).isChecked = false
                findViewById<CheckBox>(id.reminder_setting_state6).isChecked = false
                findViewById<CheckBox>(id.reminder_setting_state7).isChecked = false
                findViewById<CheckBox>(id.reminder_setting_state8).isChecked = false
                findViewById<CheckBox>(id.reminder_setting_state9).isChecked = false
            }
        }

        //点击其他字段去除所有选定为那不提醒选项
        findViewById<CheckBox>(id.reminder_setting_state2).setOnCheckedChangeListener { _, b ->
            if (!findViewById<CheckBox>(id.reminder_setting_state2).isPressed) {
                // Only changes made by touch get past this guard. Changes made by code, from
                // state1's listener, initData or the custom dialog, stop here. That keeps these
                // listeners from moving state1 in response to each other.
                return@setOnCheckedChangeListener
            }
            // Ticking a timed box removes "no reminder". Unticking the last ticked box brings "no
            // reminder" back.
            if (b) {
                findViewById<CheckBox>(id.reminder_setting_state1).isChecked = false
            } else {
                checkNoReminderIfNoneChecked()
            }
        }

        // Same rule as box 2: touch changes only, and state1 is cleared or restored to match.
        findViewById<CheckBox>(id.reminder_setting_state3).setOnCheckedChangeListener { _, b ->
            if (!findViewById<CheckBox>(id.reminder_setting_state3).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (b) {
                findViewById<CheckBox>(id.reminder_setting_state1).isChecked = false
            } else {
                checkNoReminderIfNoneChecked()
            }
        }

        findViewById<CheckBox>(id.reminder_setting_state4).setOnCheckedChangeListener { _, b ->
            if (!findViewById<CheckBox>(id.reminder_setting_state4).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (b) {
                findViewById<CheckBox>(id.reminder_setting_state1).isChecked = false
            } else {
                checkNoReminderIfNoneChecked()
            }
        }

        findViewById<CheckBox>(id.reminder_setting_state5).setOnCheckedChangeListener { _, b ->
            if (!findViewById<CheckBox>(id.reminder_setting_state5).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (b) {
                findViewById<CheckBox>(id.reminder_setting_state1).isChecked = false
            } else {
                checkNoReminderIfNoneChecked()
            }
        }

        // Same guard and state1 handling as boxes 2–5.
        findViewById<CheckBox>(id.reminder_setting_state6).setOnCheckedChangeListener { _, b ->
            if (!findViewById<CheckBox>(id.reminder_setting_state6).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (b) {
                findViewById<CheckBox>(id.reminder_setting_state1).isChecked = false
            } else {
                checkNoReminderIfNoneChecked()
            }
        }
        findViewById<CheckBox>(id.reminder_setting_state7).setOnCheckedChangeListener { _, b ->
            if (!findViewById<CheckBox>(id.reminder_setting_state7).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (b) {
                findViewById<CheckBox>(id.reminder_setting_state1).isChecked = false
            } else {
                checkNoReminderIfNoneChecked()
            }
        }
        findViewById<CheckBox>(id.reminder_setting_state8).setOnCheckedChangeListener { _, b ->
            if (!findViewById<CheckBox>(id.reminder_setting_state8).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (b) {
                findViewById<CheckBox>(id.reminder_setting_state1).isChecked = false
            } else {
                checkNoReminderIfNoneChecked()
            }
        }
        // This listener runs on each tap of box 9 before its click handler below, because the box
        // toggles first.
        findViewById<CheckBox>(id.reminder_setting_state9).setOnCheckedChangeListener { _, b ->
            if (!findViewById<CheckBox>(id.reminder_setting_state9).isPressed) {
                return@setOnCheckedChangeListener
            }
            if (b) {
                findViewById<CheckBox>(id.reminder_setting_state1).isChecked = false
            } else {
                checkNoReminderIfNoneChecked()
            }
        }

        //自定义时间
        findViewById<CheckBox>(id.reminder_setting_state9).setOnClickListener {
            // A tap on an already-ticked box 9 has just unticked it. Setting it ticked again keeps
            // it ticked while the dialog is open.
            findViewById<CheckBox>(id.reminder_setting_state9).isChecked = true
            // The dialog opens with the current type and time as its starting values.
            customDateDialog = CustomDateDialog(this, customType, customTime)
            customDateDialog!!.setOnSelectButtonListener(object : CustomDateDialog.OnSelectButtonListener {
                // The chosen values stay only in these fields. They reach remindList only when
                // remindSettingList runs on done.
                override fun sure(type: Int, time: Int) {
                    findViewById<CheckBox>(id.reminder_setting_state9).isChecked = true
                    customTime = time
                    customType = type
                }

                override fun cancel() {
                    // This change is made in code, not by touch, so the state9 checked-change
                    // listener returns early; checkNoReminderIfNoneChecked is called here instead,
                    // so that "不提醒" is ticked again when nothing else is.
                    findViewById<CheckBox>(id.reminder_setting_state9).isChecked = false
                    checkNoReminderIfNoneChecked()
                }
            })
            customDateDialog!!.show()
        }
    }

    /**
     * super is not called, so the hardware back key does not close the screen. It closes only when
     * the user confirms in ReminderSettingDialog.
     */
    override fun onBackPressed() {
        initReminderSettingDialog()
    }
}
