/*
 * Binds each category bean to a checkable grid tile, styling position 0 as the add tile and
 * checking the tile whose id equals categoryId.
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mc.wifi.onedot.R

class CategorySettingAdapter : BaseQuickAdapter<CategorySettingBean, BaseViewHolder>(R.layout.item_category_setting) {

    /**
     * Set by the activity; changing it does not redraw tiles until the activity calls a notify
     * method.
     */
    var categoryId = -1
    /**
     * The check state is recomputed on every bind from categoryId, so recycled views never keep a
     * stale check.
     */
    @SuppressLint("UseCompatLoadingForDrawables", "ResourceType")
    override fun convert(holder: BaseViewHolder, item: CategorySettingBean) {
        holder.getView<CheckBox>(R.id.cb_category_item).apply {
            val drawable = this@CategorySettingAdapter.context.getDrawable(item.imageString)
            // setCompoundDrawables draws nothing without bounds, so the minimum size is applied
            // here.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            setCompoundDrawables(null, drawable, null, null)
            text = item.data
            if (holder.adapterPosition == 0) {
                setBackgroundResource(R.drawable.bg_category_bg)
                setTextColor(this@CategorySettingAdapter.context.resources.getColor(R.color.blue_6d67ff, null))
                setChecked(false)
            } else {
                setBackgroundResource(R.drawable.selector_category_check)
                setTextColor(this@CategorySettingAdapter.context.resources.getColor(R.color.text_main, null))
                setChecked(categoryId == item.id)
            }
        }
    }
}
