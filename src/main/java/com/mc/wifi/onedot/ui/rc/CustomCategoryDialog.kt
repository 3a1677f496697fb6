/*
 * Shows a modal dialog for typing a category name and passes the trimmed, non-empty text to the
 * registered OnSelectButtonListener when the confirm button is pressed. As the user types, a text
 * watcher strips out spaces and updates an "n/10" length counter. The dialog cannot be dismissed
 * by a back press or an outside touch, only with its cancel or confirm button.
 */
package com.mc.wifi.onedot.ui.rc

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
 * The context must be non-null, or the !! throws before the dialog is built.
 */
class CustomCategoryDialog(context: Context?) : Dialog(context!!, R.style.Dialog) {
    private var categoryInput: EditText? = null
    private var categoryQuantity: TextView? = null
    var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_custom_category_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // The window exists only once the dialog is created, which is why this runs in onCreate
        // after setContentView.
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        initView()
    }

    private fun initView() {
        categoryInput = findViewById<EditText>(R.id.custom_category_input_nickname)
        categoryQuantity = findViewById<TextView>(R.id.custom_category_input_nickname_quantity)
        findViewById<View>(R.id.custom_category_input_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.custom_category_input_sure).setOnClickListener(ClickListener())
        if (categoryInput != null) {
            categoryInput!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // Rejoining the split pieces removes every space; setText fires this watcher
                // again, but the new text has none, so the recursion stops after one level.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // 去掉输入中的空格
                    if (s.toString().contains(" ")) {
                        val t: List<String> = s?.toString()?.split(" ")!!
                        val builder: StringBuffer = StringBuffer()
                        for (i in t.indices) {
                            builder.append(t[i])
                        }
                        categoryInput?.setText(builder.toString())
                        categoryInput?.setSelection(start)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    if (categoryQuantity != null) {
                        // Shows the current length against 10, e.g. "3/10".
                        categoryQuantity!!.setText(s.toString().length.toString() + "/10")
                    }
                }
            })
        }
    }

    /**
     * One handler class serves both buttons and tells them apart by view id.
     */
    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.custom_category_input_cancel -> dismiss()
                // Empty or whitespace-only input shows a toast and keeps the dialog open;
                // otherwise the listener is called before dismiss.
                R.id.custom_category_input_sure -> {
                    val editMessage = findViewById<EditText>(R.id.custom_category_input_nickname)
                        .text.toString().trim()
                    if (!TextUtils.isEmpty(editMessage)) {
                        listener?.sure(editMessage)
                        dismiss()
                    } else {
                        ToastUtils.showShort("请输入类别")
                    }
                }
            }
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(category: String)
    }
}
