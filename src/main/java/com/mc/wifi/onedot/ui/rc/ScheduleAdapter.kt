/*
 * Binds each TempSchedule as a section with its date header and a nested vertical list of its
 * schedules, sorted by start time.
 */
package com.mc.wifi.onedot.ui.rc

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mc.wifi.onedot.R

import java.text.SimpleDateFormat

class ScheduleAdapter :
    BaseQuickAdapter<TempSchedule, BaseViewHolder>(R.layout.item_calendar_week) {
    private var scheduleRecyclerAdapter: ScheduleRecyclerAdapter? = null
    /**
     * Parsing accepts unpadded numbers, so "9:5" reads as 09:05 and sorts before "10:0" (10:00).
     */
    private var df = SimpleDateFormat("HH:mm")
    override fun convert(holder: BaseViewHolder, item: TempSchedule) {
        holder.setText(R.id.tv_this_week_date, item.date)
        val scheduleRecyclerView = holder.getView<RecyclerView>(R.id.rv_this_week_calendar)
        scheduleRecyclerView.layoutManager = LinearLayoutManager(context)
        // A fresh inner adapter is made on every bind, so the field only references the most
        // recently bound section's adapter.
        scheduleRecyclerAdapter = ScheduleRecyclerAdapter()
        scheduleRecyclerView.adapter = scheduleRecyclerAdapter
        // The sort reorders the item's own list in place, so the TempSchedule data itself ends up
        // ordered by start time.
        val list = item.tempScheduleBeanList
        // 按开始时间排序
        list.sortWith { o1: Schedule, o2: Schedule ->
            df.parse("${o1.beginHour}:${o1.beginMinute}").compareTo(
                df.parse("${o2.beginHour}:${o2.beginMinute}")
            )
        }
        scheduleRecyclerAdapter?.setList(list)

    }

}
