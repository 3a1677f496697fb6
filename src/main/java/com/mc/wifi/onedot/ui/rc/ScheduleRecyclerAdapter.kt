/*
 * Binds one Schedule to each item_schedule row, showing its start time, content, a reminder-count
 * label, an optional end label, and top and bottom connector lines chosen by position. Tapping a
 * row opens ScheduleDetailsActivity for that item.
 */
package com.mc.wifi.onedot.ui.rc

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mc.wifi.onedot.R

import java.text.DecimalFormat

class ScheduleRecyclerAdapter : BaseQuickAdapter<Schedule, BaseViewHolder>(R.layout.item_schedule) {
    /**
     * Read once when the adapter is built; indices 0, 1 and 2 are compared with end year, month
     * and day, so "today" does not advance if the adapter outlives the day.
     */
    private var cDate = ZSCalendarUtil.getCurrentDate()
    /**
     * Pads minutes only, so hour 9 and minute 5 show as "9:05".
     */
    private var decimalFormat = DecimalFormat("00")

    override fun convert(holder: BaseViewHolder, item: Schedule) {
        holder.setText(
            R.id.item_schedule_time, "${item.beginHour}:" +
                decimalFormat.format(item.beginMinute)
        )
        holder.setText(R.id.item_schedule_content, item.content)
        // A null remindList does not hide the label; it shows "0个提醒".
        if (item.remindList != null && item.remindList!!.size == 1 && item.remindList!![0].type == 1) {
            holder.setVisible(R.id.item_schedule_remind, false)
        } else {
            holder.setVisible(R.id.item_schedule_remind, true)
            holder.setText(R.id.item_schedule_remind, "${item.remindList?.size ?: 0}个提醒")
        }

        // An end date of zeros means there is no end, as on the add screen; any other end is shown.
        if (item.endYear > 0 && item.endMonth > 0 && item.enDay > 0) {
            holder.setVisible(R.id.item_schedule_end_time, true)
            // An end on today's date shows only the time; any other end shows year-month-day with
            // month and day unpadded.
            if (item.endYear == cDate[0] && item.endMonth == cDate[1] && item.enDay == cDate[2]) {
                holder.setText(
                    R.id.item_schedule_end_time,
                    "${item.endHour}:${decimalFormat.format(item.endMinute)}结束"
                )
            } else {
                holder.setText(
                    R.id.item_schedule_end_time, "${item.endYear}" +
                        "-${item.endMonth}" +
                        "-${item.enDay}结束"
                )
            }
        } else {
            holder.setVisible(R.id.item_schedule_end_time, false)
        }
        // The first row drops its top line so the timeline starts at the first item.
        if (holder.adapterPosition == 0) {
            holder.setVisible(R.id.item_schedule_top_line, false)
        } else {
            holder.setVisible(R.id.item_schedule_top_line, true)
        }
        // The bottom line is hidden only on the last row of a list with at least two rows. A
        // single row keeps its bottom line and loses only its top.
        if (holder.adapterPosition == data.size - 1 && data.size > 1) {
            holder.setVisible(R.id.item_schedule_bottom_line, false)
        } else {
            holder.setVisible(R.id.item_schedule_bottom_line, true)
        }
        // The listener is set again on each bind, so a recycled row opens the item it currently
        // shows.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ScheduleDetailsActivity.actionStart(context, item)
            }
        })
    }
}
