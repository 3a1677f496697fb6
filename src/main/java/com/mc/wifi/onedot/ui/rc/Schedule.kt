/*
 * Holds one calendar entry: start and end times split into year, month, day, hour and minute
 * fields, plus reminders, repeat mode, category and remarks.
 */
package com.mc.wifi.onedot.ui.rc

data class Schedule(
    var date: String,
    var timeInMinutes: Int,  //时间换算为以分钟为单位
    var days: Int =0,
    var id:Int,
    var content:String,
    var beginYear:Int =0,
    var beginMonth:Int=0,
    var beginDay:Int=0,
    var beginHour:Int=0,
    var beginMinute:Int=0,
    var endYear:Int=0,
    var endMonth:Int=0,
    var enDay:Int=0,
    var endHour:Int=0,
    var endMinute:Int=0,
    var remindList:MutableList<RemindSettingBean>? = mutableListOf(),
    var repeatSetting:Int=0,
    var categoryId:Int=0,
    var categoryString: String = "",
    var remarksString: String="",
    var iSign:Boolean=false
) {
    /**
     * timeInMinutes, days and iSign are left out, so log output built from this string does not
     * show them.
     */
    override fun toString(): String {
        return "Schedule(date='$date', id=$id, content='$content', beginYear=$beginYear, beginMonth=$beginMonth, " +
                "beginDay=$beginDay, beginHour=$beginHour, beginMinute=$beginMinute, endYear=$endYear, " +
                "endMonth=$endMonth, enDay=$enDay, endHour=$endHour, endMinute=$endMinute, remindList=$remindList, " +
                "repeatSetting=$repeatSetting, categoryId=$categoryId, categoryString='$categoryString', " +
                "remarksString='$remarksString')"
    }
}
