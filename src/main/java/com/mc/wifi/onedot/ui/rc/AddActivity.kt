/*
 * Screen for adding a schedule. It shows a single AddScheduleFragment in R.id.frag and gives it
 * the schedule placed in the companion object, or a new one from Config.createNewSchedule when
 * none was placed. initView runs its steps in a set order: clear old fragments, create the
 * fragment, show it, then pass it the schedule. The right title button sends the save to the
 * fragment's toAddSchedule. Cancel and back both open AddSignOutDialog, and that dialog's confirm
 * is the only place in this class that calls finish().
 */
package com.mc.wifi.onedot.ui.rc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTActivity
import com.mc.wifi.onedot.util.RxUtils
import com.mc.wifi.onedot.util.StatusBarUtil

class AddActivity : BaseYDTActivity() {

    /**
     * Set from the return value of FragmentUtils.switchContent. The casts in addSchedule and
     * toSchedule assume it holds the AddScheduleFragment.
     */
    private var mCurrentFragment: Fragment? = null
    private var mFragmentManager: FragmentManager? = null
    /**
     * Index of the shown slot. toSchedule checks it before it forwards the save.
     */
    private var mCurrentIndex = 0
    /**
     * Has one slot, so 0 is the only valid index for doOnTabSelected.
     */
    private val mFragments = arrayOfNulls<Fragment>(1)
    private var addSignOutDialog: AddSignOutDialog?=null
    override fun setLayoutId(): Int {
        return R.layout.activity_add
    }

    override fun initData() {

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) {
        mFragmentManager = supportFragmentManager
        // Removes any fragments the manager already holds, such as ones restored after recreation,
        // before the new fragment is created. Without this, a restored copy could stay attached
        // next to the new one.
        releaseFragment()
        addFragment()
        val rl_add_top=findViewById<RelativeLayout>(R.id.rl_add_top)
        StatusBarUtil.setPaddingSmart(this,rl_add_top)
        StatusBarUtil.darkMode(this,true)

        val tvCancel=findViewById<TextView>(R.id.tv_cancel)
        tvCancel.setOnClickListener(View.OnClickListener { initAddSignOutDialog() })
        val tvSure: TextView =findViewById<TextView>(R.id.tv_right_title)
        RxUtils.doubleClick(tvSure,object : RxUtils.OnEvent {
            override fun onEventClick() {
                toSchedule()
            }

        })

        // Must come after addFragment: doOnTabSelected(0) reads mFragments[0], and the cast below
        // needs mCurrentFragment to be set.
        addSchedule()
    }

    private fun addFragment() {
        mFragments[0] = AddScheduleFragment()
    }

    private fun addSchedule() {
        val tvTitle=findViewById<TextView>(R.id.tv_title)
        tvTitle.text="添加日程"
        doOnTabSelected(0)
        // A launch that did not go through actionStartSchedule, or that followed a finished screen
        // (onDestroy clears the field), gets a fresh schedule here.
        if (schedule == null) {
            schedule = Config.createNewSchedule()
        }
        (mCurrentFragment as AddScheduleFragment).initScheduleData(schedule!!)
    }

    private fun doOnTabSelected(index: Int) {
        mCurrentFragment = FragmentUtils.switchContent(
            mFragmentManager, mCurrentFragment, mFragments[index], R.id.frag, index, false
        )
        mCurrentIndex = index
    }

    private fun releaseFragment() {
        val ft = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null) {
                ft.remove(fragment)
                ft.detach(fragment)
            }
        }
        // commitNow applies the removals at once, so they are done before addSchedule puts the new
        // fragment in R.id.frag.
        ft.commitNow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to every attached fragment, so the hosted fragment also receives
        // results from screens started from this activity.
        if (supportFragmentManager.fragments.size > 0)
            for (fragment in supportFragmentManager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
    }

    /**
     * super is not called, so the back key never closes the screen directly. It only opens the
     * confirm dialog.
     */
    override fun onBackPressed() {
            initAddSignOutDialog()
    }

    private fun toSchedule() {
        // Only slot 0 exists, so this condition is true whenever the fragment was shown.
        if (mCurrentIndex == 0) {
            (mCurrentFragment as AddScheduleFragment).toAddSchedule()
        }
    }


    private fun initAddSignOutDialog() {
        // Each tap builds a new dialog. Confirming ends the activity, and cancel only dismisses
        // the dialog.
        addSignOutDialog = AddSignOutDialog(this@AddActivity)
        if(addSignOutDialog!=null){
            addSignOutDialog!!.setOnSelectButtonListener(object : AddSignOutDialog.OnSelectButtonListener {
                override fun sure() {
                    finish()
                }

            })}
        if(addSignOutDialog!=null){
            addSignOutDialog!!.show()
        }

    }



    /**
     * This static state holds one schedule at a time. Each actionStartSchedule call overwrites
     * type and schedule.
     */
    companion object {
        var type = 0

        var schedule: Schedule? = null
        /**
         * The static fields are written before startActivity, so the new activity's initView can
         * read schedule during addSchedule.
         */
        fun actionStartSchedule(activity: Activity, type: Int, schedule: Schedule) {
            this.type = type
            this.schedule = schedule
            activity.startActivity(Intent(activity, AddActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset once the screen is left, so that a later launch without actionStartSchedule falls
        // back to a fresh schedule. A screen recreated after a configuration change keeps editing it.
        if (isFinishing) {
            type = 0
            schedule = null
        }
    }
}
