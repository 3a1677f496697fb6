/*
 * Shows a dialog for renaming a category, prefilled with the bean's current name. As the user
 * types, spaces are removed and a counter shows the length out of 10. On confirm, the trimmed text
 * is written into the same bean and handed to the listener; nothing is saved here. If no listener
 * is set, confirming only closes the dialog and leaves the bean unchanged.
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.util.ToastUtils

/**
 * context!! throws a NullPointerException when a null context is passed.
 */
class UpdateCategoryDialog (context: Context?, private var categorySettingBean: CategorySettingBean) :
    Dialog(context!!, R.style.Theme_Common_Dialog) {

    private var categoryQuantity: TextView? = null
    private var categoryInput: EditText? = null

    private fun initView() {
        categoryInput = findViewById(R.id.custom_category_input_nickname)
        categoryQuantity = findViewById(R.id.custom_category_input_nickname_quantity)
        findViewById<View>(R.id.custom_category_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.custom_category_sure).setOnClickListener(ClickListener())

        // The watcher is attached before the initial setText below, so the prefilled name is also
        // stripped of spaces and the counter is filled at once.
        categoryInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // 去掉输入中的空格
                if (s.toString().contains(" ")) {
                    // Splitting on " " and joining the parts removes every space. The setText call
                    // runs this watcher again, and that second run stops because no space is left.
                    val stringBuffer = StringBuffer()
                    val split = s?.toString()?.split(" ")
                    for (i in 0 until split!!.size) {
                        stringBuffer.append(split[i])
                    }
                    categoryInput?.setText(stringBuffer.toString())
                    // Puts the cursor at the start of the edited range, for example typing a space
                    // after "ab" (start 2) leaves "ab" with the cursor at 2.
                    categoryInput?.setSelection(start)
                }

            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // This code only displays the count against 10; the limit itself is not checked
                // here.
                categoryQuantity?.text = "${s.toString().length}/10"
            }


        })

        categoryInput?.setText(categorySettingBean.data)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_category)
        setCanceledOnTouchOutside(false)
        // With both cancel paths turned off, the dialog closes only through its own cancel or
        // confirm buttons.
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        initView()
    }

    var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure(category: CategorySettingBean)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    /**
     * A single class handles both buttons and tells them apart by view id.
     */
    inner class ClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.custom_category_cancel -> dismiss()
                R.id.custom_category_sure -> {
                    val customCategoryInputNickname =
                        findViewById<EditText>(R.id.custom_category_input_nickname)
                    val category = customCategoryInputNickname.text.toString().trim()
                    // Input that is blank after trimming keeps the dialog open and shows a toast
                    // asking for a category.
                    if (!TextUtils.isEmpty(category)) {
                        if (listener != null) {
                            // The bean passed to the constructor is changed in place, so the
                            // caller's object sees the new name as well.
                            categorySettingBean.data = category
                            listener!!.sure(categorySettingBean)
                        }
                        dismiss()
                    } else {
                        ToastUtils.showShort("请输入类别")
                    }
                }
            }
        }
    }

}
