/*
 * Adapter that shows one row per reminder setting, each with a label and the time the reminder
 * fires. setBeginDate stores the schedule's start fields, and they must be set before rows bind.
 * For each item, convert picks an offset in seconds by item.type. It subtracts that offset from
 * the start through DateUtils.addTime and formats the result from the shared calendar. Type 2
 * shows the start itself. Types 3 to 8 use fixed offsets. Type 9 works out a custom offset from
 * customType and data.
 */
package com.mc.wifi.onedot.ui.rc

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mc.wifi.onedot.R
import java.text.DecimalFormat
import java.util.Calendar

class AddScheduleListAdapter :
    BaseQuickAdapter<RemindSettingBean, BaseViewHolder>(R.layout.item_add_schedule_remind) {
    /**
     * Start values come only from setBeginDate. Until it is called they stay 0, and every row is
     * based on that zero date.
     */
    private var beginYear = 0
    private var beginMonth = 0
    private var beginDay = 0
    private var beginHour = 0
    private var beginMinute = 0
    /**
     * Pads minutes to two digits, so 5 shows as "05". Hours are not padded.
     */
    var decimalFormat = DecimalFormat("00")
    /**
     * One Calendar shared by all rows. Each bind overwrites its time and reads it back right away,
     * so no row relies on a value from an earlier bind.
     */
    var calendar: Calendar = Calendar.getInstance()
    fun setBeginDate(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        beginYear = year
        beginMonth = month
        beginDay = day
        beginHour = hour
        beginMinute = minute
    }

    override fun convert(holder: BaseViewHolder, item: RemindSettingBean) {
        // Item types other than 2 to 9 match no branch and set no text, so the row keeps whatever
        // its views already held.
        when (item.type) {
            //正点提醒
            2 -> {
                holder.setText(R.id.tv_remind, "正点提醒:")
                holder.setText(
                    R.id.tv_time, "$beginYear-$beginMonth-$beginDay  $beginHour:" + decimalFormat.format(
                        beginMinute
                    )
                )
            }
            //5分钟前提醒
            3 -> {
                holder.setText(R.id.tv_remind, "5分钟前提醒:")
                // addTime takes seconds, so -300 is five minutes. For example, a start of 10:05
                // gives 10:00.
                calendar.time = DateUtils.addTime(
                    "$beginYear-$beginMonth-$beginDay  $beginHour:$beginMinute",
                    -300
                )
                holder.setText(
                    R.id.tv_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //10分钟前提醒
            4 -> {
                holder.setText(R.id.tv_remind, "10分钟前提醒:")
                // -600 seconds. A start of 10:05 shows 9:55, and the hour and day roll back
                // through the Calendar.
                calendar.time = DateUtils.addTime(
                    "$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",
                    -600
                )
                holder.setText(
                    R.id.tv_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //30分钟前提醒
            5 -> {
                holder.setText(R.id.tv_remind, "30分钟前提醒:")
                // -1800 seconds. A start of 0:20 goes back across midnight to 23:50 on the
                // previous day.
                calendar.time =
                    DateUtils.addTime(
                        "$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",
                        -1800
                    )
                holder.setText(
                    R.id.tv_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //1小时前提醒
            6 -> {
                holder.setText(R.id.tv_remind, "1小时前提醒:")
                calendar.time = DateUtils.addTime(
                    "$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",
                    -3600
                )
                holder.setText(
                    R.id.tv_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //1天前提醒
            7 -> {
                holder.setText(R.id.tv_remind, "1天前提醒:")
                // -86400 seconds is one full day, so only the date changes and the clock time
                // stays the same.
                calendar.time = DateUtils.addTime(
                    "$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",
                    -86400
                )
                holder.setText(
                    R.id.tv_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //3天前提醒
            8 -> {
                holder.setText(R.id.tv_remind, "3天前提醒:")
                // -259200 seconds is 3 × 86400, or three days earlier.
                calendar.time = DateUtils.addTime(
                    "$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",
                    -259200
                )
                holder.setText(
                    R.id.tv_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }

            //自定义定义提醒
            9 -> {
                // Holds the offset in minutes. If customType is not 1, 2 or 3, it stays 0, the
                // label is not set and the time shown equals the start.
                var minute=0
                when (item.customType) {
                    1 -> {
                        holder.setText(R.id.tv_remind, item.data.toString() + "分钟前提醒")
                        minute = item.data
                    }
                    2 -> {
                        holder.setText(R.id.tv_remind, item.data.toString() + "小时前提醒")
                        // Hours become minutes. For example, data 2 gives 120 minutes, which is
                        // -7200 seconds below.
                        minute=item.data*60
                    }
                    3 -> {
                        holder.setText(R.id.tv_remind, item.data.toString() + "天前提醒")
                        // Days become minutes: data 1 gives 1440 minutes, so 86400 seconds are
                        // subtracted.
                        minute=item.data*60*24
                    }
                }
                // The minute total is multiplied by 60 because addTime takes seconds.
                calendar.time = DateUtils.addTime(
                    "$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",
                    -minute*60
                )
                holder.setText(
                    R.id.tv_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
        }
    }
}
