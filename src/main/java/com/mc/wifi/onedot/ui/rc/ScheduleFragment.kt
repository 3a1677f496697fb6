/*
 * Shows the saved schedules grouped by day, or an empty-state view when there are none. Every
 * initData and onResume reloads the list from ScheduleUtils. The schedules are sorted by their
 * date string parsed with df, bucketed into TempSchedule groups by distinct date, and given to
 * ScheduleAdapter. initView creates that adapter and registers for EventBus, and onDestroy
 * unregisters. A string "addSchedule" event reschedules every stored schedule through Config. A
 * ScheduleWrap "Schedule_remind" event opens a ScheduleRemindDialog, except for signed schedules
 * and those whose only remind entry has type 1.
 */
package com.mc.wifi.onedot.ui.rc

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.ui.base.BaseYDTFragment
import com.mc.wifi.onedot.util.RxUtils
import com.mc.wifi.onedot.util.StatusBarUtil

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleFragment : BaseYDTFragment() {
    private var scheduleAdapter: ScheduleAdapter? = null
    private var type: Int = 0
    private var schedules = ArrayList<Schedule>()
    /**
     * Parses each Schedule's date string. parse throws if a date does not match this pattern,
     * which would abort the sort.
     */
    private var df = SimpleDateFormat("yyyy年MM月dd日")

    private fun getData() {
        setupSchedules()
    }

    /**
     * 数据初始化
     */
    private fun initSchedulesDate(schedules: ArrayList<Schedule>): List<TempSchedule> {
        //建立最簇的脚手架
        val temp = ArrayList<TempSchedule>()
        // distinct keeps first-seen order, and the list is sorted before this call, so groups come
        // out in ascending date order. For example, dates A, A, B give group A with 2 items and
        // group B with 1.
        val date = schedules.map { it.date }
        val distinct = date.distinct()
        distinct.forEach {
            temp.add(TempSchedule(it, ArrayList()))
        }
        //填充日期对应的日程
        for (position in temp.indices) {
            for (i in schedules.indices) {
                // Grouping uses plain string equality while sorting uses the parsed day, so items
                // inside a group keep their sorted order.
                if (schedules[i].date.equals(temp[position].date)) {
                    temp[position].tempScheduleBeanList.add(schedules[i])

                }
            }
        }
        //至此最终数据准备完毕
        return temp
    }
    /**
     * 加载日程信息
     */
    private fun setupSchedules() {
        // The field is replaced by a fresh list on each load, not merged with the old one.
        schedules = ScheduleUtils.getScheduleList()
        if (schedules.size > 0) {
            //检查有无日程信息
            view!!.findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.GONE

            /**
             * 将数据重新排列
             */
            schedules.sortWith(object : Comparator<Schedule> {
                // Sorts ascending by parsed day; the same day compares equal.
                override fun compare(o1: Schedule, o2: Schedule): Int {
                    return df.parse(o1.date).compareTo(df.parse(o2.date))
                }
            })
            // scheduleAdapter is null until initView has run; in that case the groups are built
            // but not shown.
            scheduleAdapter?.setList(initSchedulesDate(schedules))
        } else {
            //检查有无日程信息
            view!!.findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.VISIBLE
        }
    }

    /**
     * Only hands each schedule to Config; the visible list is not refreshed here, but on the next
     * getData.
     */
    private fun updateSchedule() {
        val list = ScheduleUtils.getScheduleList()
        list.forEach { item ->
            Config.scheduleNextSchedule(item)
        }
    }

    override fun initData() {
        getData()

    }

    override fun initView() {
        // view!! requires initView to run after the fragment's view is created.
        StatusBarUtil.setPaddingSmart(requireActivity(), view!!.findViewById<RelativeLayout>(R.id.rl_schedule_top))
        EventBus.getDefault().register(this)
        view!!.findViewById<RecyclerView>(R.id.rcv_schedule_list).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        scheduleAdapter = ScheduleAdapter()
        view!!.findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter = scheduleAdapter

        RxUtils.doubleClick(view!!.findViewById<TextView>(R.id.tv_right_title), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AddActivity.actionStartSchedule(
                    requireActivity(), type,
                    Config.createNewSchedule()
                )
            }
        })

        // The empty-state tap always passes type 0, while the title button passes type.
        RxUtils.doubleClick(view!!.findViewById<LinearLayout>(R.id.ll_schedule_empty), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AddActivity.actionStartSchedule(
                    requireActivity(), 0,
                    Config.createNewSchedule()
                )
            }
        })
    }


    override fun setLayoutResId(): Int {
        return R.layout.fragment_schedule

    }

    /**
     * Pairs with the register call in initView, so events stop once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "addSchedule" -> {
                // Events arriving while the activity is finishing are ignored.
                if (!requireActivity().isFinishing)
                    updateSchedule()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: ScheduleWrap) {
        when (fromMsg.message) {
            "Schedule_remind" -> if (!requireActivity().isFinishing) {
                // If no schedule matches the id, the handler ends without showing anything.
                val scheduleWithId = ScheduleUtils.getScheduleWithId(fromMsg.schedule_id)
                if (scheduleWithId != null) {
                    // This is the same test the list adapter uses to hide the remind label, so
                    // such schedules never pop a reminder.
                    if (scheduleWithId.remindList != null && scheduleWithId.remindList!!.size == 1 && scheduleWithId.remindList!![0].type == 1) {
                        return
                    }
                    if (scheduleWithId.iSign) {
                        return
                    }
                    ScheduleRemindDialog(requireActivity(), scheduleWithId).show()
                }
            }
        }
    }
}
