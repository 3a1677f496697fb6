/*
 * Shows a three-column grid of schedule categories where the user picks one, adds custom ones or
 * edits stored ones, and hands the pick back to the caller. A caller launches it through
 * actionStart, which writes the current choice into companion fields. Those same fields are
 * overwritten on each selection and read when the confirm button returns them as result extras.
 * The list always starts with six built-in entries, ids 0 to 5, with position 0 acting as the add
 * tile, followed by entries read from ScheduleUtils. Changes are written through ScheduleUtils
 * first and then pushed into the in-memory list given to the adapter, which draws the check by
 * comparing each entry id with its own categoryId.
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.util.RxUtils
import com.mc.wifi.onedot.util.StatusBarUtil
import org.greenrobot.eventbus.EventBus

class CategorySettingActivity : BaseYDTActivity() {

    /**
     * Held in the companion rather than in intent extras, so the values are shared by every
     * instance and outlive the activity; actionStart must set them before launching.
     */
    companion object {
        /**
         * -1 matches none of the built-in ids, so no tile starts checked.
         */
        var categoryId = -1
        var categoryString = ""
        fun actionStart(activity: Activity, requestCode: Int, categoryId: Int, category: String) {
            this.categoryId = categoryId
            this.categoryString = category
            val intent = Intent(activity, CategorySettingActivity::class.java)
            // Whatever setResult stores on confirm reaches the caller's onActivityResult under
            // this requestCode.
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var customCategoryDialog: CustomCategoryDialog? = null
    private var updateCategoryDialog: UpdateCategoryDialog? = null
    private var categorySettingAdapter:CategorySettingAdapter = CategorySettingAdapter()
    /**
     * Owned by this activity and handed to the adapter; positions 0 to 5 are always the built-ins
     * and custom entries follow in stored order.
     */
    private var categorySettingList:MutableList<CategorySettingBean> = mutableListOf()
    override fun initData() {
        categorySettingList.add(CategorySettingBean(0, R.drawable.icon_rc_add, "自定义", false))
        categorySettingList.add(CategorySettingBean(1, R.drawable.icon_rc_live, "生活", false))
        categorySettingList.add(CategorySettingBean(2, R.drawable.icon_rc_birth, "生日", false))
        categorySettingList.add(CategorySettingBean(3, R.drawable.icon_rc_work, "工作", false))
        categorySettingList.add(CategorySettingBean(4, R.drawable.icon_rc_study, "学习", false))
        categorySettingList.add(CategorySettingBean(5, R.drawable.icon_rc_entertainment, "娱乐", false))
        // Stored categories come after the six built-ins, so their positions start at 6.
        categorySettingList.addAll(ScheduleUtils.getCategoryList())
        categorySettingAdapter.setList(categorySettingList)
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_category_top))
        StatusBarUtil.darkMode(this, true)
        // Finishing without setResult gives the caller RESULT_CANCELED and no extras.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }
        // Confirm hands back the companion values, which already reflect the latest tap or edit.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_right_title), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent()
                intent.putExtra("categoryId", categoryId)
                intent.putExtra("categoryString", categoryString)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        findViewById<RecyclerView>(R.id.category_setting_recycler).run {
            // Three tiles per row, so the six built-ins fill two rows.
            layoutManager = GridLayoutManager(this@CategorySettingActivity, 3)
            adapter = categorySettingAdapter
        }.apply {
            // Seeds the check mark with the caller's current choice before any tap.
            categorySettingAdapter.categoryId = categoryId
            categorySettingAdapter.setOnItemClickListener { adapter, view, position ->
                if (position == 0){
                    // Adding stays open while the list holds 20 or fewer entries: 6 built-ins plus
                    // 14 custom gives 20, one more may be added to reach 21, and the next tap
                    // shows the limit toast.
                    if (categorySettingList.size > 20) {
                        Toast.makeText(this@CategorySettingActivity, "自定义已达上限", Toast.LENGTH_SHORT).show()
                    } else {
                        customCategoryDialog = CustomCategoryDialog(this@CategorySettingActivity)
                        customCategoryDialog?.setOnSelectButtonListener(object : CustomCategoryDialog.OnSelectButtonListener {
                            override fun sure(category: String) {
                                // The new id is the current list size, for example 7 entries give
                                // id 7, which equals the position the entry takes when appended.
                                val categorySettingBean = CategorySettingBean(categorySettingList.size, R.drawable.icon_rc_add, category, false)
                                // Persisted before it is added in memory, so a later rebuild from
                                // ScheduleUtils still includes it.
                                ScheduleUtils.insertCategory(categorySettingBean)
                                categorySettingList.add(categorySettingBean)
                                categorySettingAdapter.setList(categorySettingList)
                            }
                        })
                        customCategoryDialog?.show()
                        // Rebinds only the add tile; the new entry is shown by setList once the
                        // dialog confirms.
                        categorySettingAdapter.notifyItemChanged(position)
                    }
                }else{
                    // The tapped position is stored as the id, and the adapter checks a tile only
                    // when its id equals this value, so ids and positions must line up.
                    categoryId = position
                    categoryString = categorySettingAdapter.data[position].data
                    categorySettingAdapter.categoryId = categoryId
                    // A full rebind is needed because both the old and the new checked tiles
                    // change.
                    categorySettingAdapter.notifyDataSetChanged()
                }
            }

            categorySettingAdapter.setOnItemLongClickListener { adapter, view, position ->
                if (position > 5 ){
                    updateCategoryDialog = UpdateCategoryDialog(this@CategorySettingActivity, categorySettingAdapter.data[position])
                    updateCategoryDialog?.setOnSelectButtonListener(object : UpdateCategoryDialog.OnSelectButtonListener {
                        override fun sure(category: CategorySettingBean) {
                            ScheduleUtils.updateCategory(category)
                            // The list is rebuilt from storage so the edited values replace the
                            // old entry.
                            categorySettingList.clear()
                            categorySettingList.add(CategorySettingBean(0, R.drawable.icon_rc_add, "自定义", false))
                            categorySettingList.add(CategorySettingBean(1, R.drawable.icon_rc_live, "生活", false))
                            categorySettingList.add(CategorySettingBean(2, R.drawable.icon_rc_birth, "生日", false))
                            categorySettingList.add(CategorySettingBean(3, R.drawable.icon_rc_work, "工作", false))
                            categorySettingList.add(CategorySettingBean(4, R.drawable.icon_rc_study, "学习", false))
                            categorySettingList.add(CategorySettingBean(5, R.drawable.icon_rc_entertainment, "娱乐", false))
                            categorySettingList.addAll(ScheduleUtils.getCategoryList())
                            // The edited entry becomes the selection.
                            categoryId = position
                            categoryString = categorySettingAdapter.data[position].data
                            categorySettingAdapter.categoryId = categoryId
                            categorySettingAdapter.setList(categorySettingList)
                            // Broadcasts the edited bean to any EventBus subscriber for
                            // CategorySettingBean.
                            EventBus.getDefault().post(category)
                        }
                    })
                    updateCategoryDialog?.show()
                }
                // Returning false leaves the long press unconsumed, so the regular item click also
                // runs on release.
                false
            }
        }

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_category_setting
    }

}
