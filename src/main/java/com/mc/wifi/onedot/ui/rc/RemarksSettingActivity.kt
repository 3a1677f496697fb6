/*
 * Lets the user edit a short remark and hands it back to the calling activity as a result.
 * actionStart stores the starting text in a companion field and launches the screen for a result,
 * and initView reads that field to fill the EditText and the length counter. Saving puts the
 * edited text under the "remarkString" extra with RESULT_OK, while the back button and system back
 * finish without setting a result.
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.util.RxUtils
import com.mc.wifi.onedot.util.StatusBarUtil

class RemarksSettingActivity : BaseYDTActivity() {
    companion object {
        /**
         * This static field is shared by every instance and is the only way the initial text
         * reaches the screen, so launches must go through actionStart. The value stays set after
         * the screen closes.
         */
        private var remarkString = ""
        fun actionStart(activity: Activity, requestCode: Int, remarks: String) {
            remarkString = remarks
            activity.startActivityForResult(Intent(activity, RemarksSettingActivity::class.java), requestCode)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.remarks_setting_rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText(remarkString)
        // The counter shows the current length over 30, so an initial remark "hello" shows 5/30,
        // and afterTextChanged keeps it in step with edits.
        findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = "${remarkString.length}/30"
        findViewById<TextView>(R.id.remarks_setting_back).setOnClickListener {
            finish()
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.remarks_setting_right_title), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent()
                intent.putExtra("remarkString", findViewById<EditText>(R.id.remarks_setting_edit_remarks).text.toString())
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        findViewById<EditText>(R.id.remarks_setting_edit_remarks).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = "${s?.length}/30"
            }
        })
    }

    override fun setLayoutId(): Int = R.layout.activity_remarks_setting
    override fun initData() = Unit

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
