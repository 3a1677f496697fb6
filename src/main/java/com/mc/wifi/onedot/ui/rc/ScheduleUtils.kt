/*
 * Stores schedules and schedule categories as JSON strings in MmkvUtil under two separate keys.
 * Every change reads the whole list, edits it in memory and writes the whole list back. An empty
 * list is saved as an empty string, and the getters turn that back into a new empty list. Insert
 * calls replace any entry with the same id and add the new one at the end, while update calls
 * overwrite fields of matching entries in place.
 */
package com.mc.wifi.onedot.ui.rc

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mc.wifi.onedot.util.MmkvUtil

object ScheduleUtils {

    @JvmStatic
    fun getScheduleList(): ArrayList<Schedule> {

        val listString = MmkvUtil.getString("ddnz_schedule")

        // A missing or empty string, which is what setScheduleList writes for an empty list,
        // returns a new list without calling Gson.
        if (TextUtils.isEmpty(listString)) {
            return arrayListOf()
        }
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds Schedule objects instead of generic maps.
        val typeToken = object : TypeToken<List<Schedule>>() {}.type
        return Gson().fromJson<ArrayList<Schedule>>(listString, typeToken)
    }

    /**
     * An empty list is written as an empty string rather than "[]", so the getter's empty check
     * catches it before parsing.
     */
    private fun setScheduleList(list: List<Schedule>) {
        if (list.isEmpty()) {
            MmkvUtil.set("ddnz_schedule", "")
        } else {
            MmkvUtil.set("ddnz_schedule", Gson().toJson(list))
        }
    }

    /**
     * Searches a freshly parsed list and returns the first match or null; because each call parses
     * anew, changes to the returned object are not saved unless it is passed back to an insert or
     * update method.
     */
    fun getCategoryWithId(id: Int): CategorySettingBean? {
        for (item in getCategoryList()) {
            if (item.id == id) {
                return item
            }
        }
        return null

    }

    fun getScheduleWithId(id: Int): Schedule? {
        for (item in getScheduleList()) {
            if (item.id == id) {
                return item
            }
        }
        return null

    }

    /**
     * 删除日程
     */
    fun deleteScheduleList(item: Schedule) {
        val list = getScheduleList()

        // Removing through the iterator avoids a ConcurrentModificationException and drops every
        // entry with this id, not only the first.
        val it = list.iterator()

        while (it.hasNext()){
            if (it.next().id == item.id){
                it.remove()
            }
        }

        setScheduleList(list)

    }


    /**
     * 清空日程
     */
    fun clearSchedule() {
        val list = getScheduleList()

        val it = list.iterator()

        // Removes all entries, so setScheduleList receives an empty list and stores an empty
        // string.
        while (it.hasNext()){
            it.next()
            it.remove()
        }

        setScheduleList(list)
    }

    /**
     * 插入日程
     */
    fun insertSchedule(item: Schedule) {

        val list = getScheduleList()

        val it = list.iterator()

        // Dropping entries with the same id before adding makes this an upsert that moves the
        // entry to the end, for example ids [1,2,3] with id 2 inserted become [1,3,2].
        while (it.hasNext()){
            if (it.next().id == item.id){
                it.remove()
            }
        }
        list.add(item)

        setScheduleList(list)
    }

    fun updateSchedule(item: Schedule) {

        Log.e("updateSchedule",item.iSign.toString())
        val list = getScheduleList()
        // Fields are copied onto every stored schedule with a matching id; if none matches,
        // nothing is added and the unchanged list is written back.
        for (s in list) {
            if (s.id == item.id) {
                s.date = item.date
                s.id = item.id
                s.content = item.content
                s.beginYear = item.beginYear
                s.beginMonth = item.beginMonth
                s.beginDay = item.beginDay
                s.beginHour = item.beginHour
                s.beginMinute = item.beginMinute
                s.endYear = item.endYear
                s.endMonth = item.endMonth
                s.enDay = item.enDay
                s.endHour = item.endHour
                s.endMinute = item.endMinute
                s.remindList = item.remindList
                s.repeatSetting = item.repeatSetting
                s.categoryId = item.categoryId
                s.remarksString = item.remarksString
                s.iSign = item.iSign
            }
        }
        setScheduleList(list)
    }

    

    @JvmStatic
    fun getCategoryList(): ArrayList<CategorySettingBean> {
        val listString = MmkvUtil.getString("ddnz_schedule_category")
        if (TextUtils.isEmpty(listString)) {
            return arrayListOf()
        }
        val typeToken = object : TypeToken<List<CategorySettingBean>>() {}.type

        return Gson().fromJson<ArrayList<CategorySettingBean>>(listString, typeToken)
    }


    fun insertCategory(item: CategorySettingBean) {

        val list = getCategoryList()

        val it = list.iterator()

        while (it.hasNext()){
            if (it.next().id == item.id){
                it.remove()
            }
        }

        list.add(item)
        setCategoryList(list)

    }

    fun updateCategory(item: CategorySettingBean) {

        val list = getCategoryList()

        // Only data is copied from the argument, and isChecked is forced to true whatever the
        // argument holds; other stored fields are kept.
        for (s in list) {
            if (s.id == item.id) {
                s.id = item.id
                s.data = item.data
                s.isChecked = true
            }
        }

        setCategoryList(list)
    }

    private fun setCategoryList(list: List<CategorySettingBean>) {
        if (list.isEmpty()) {
            MmkvUtil.set("ddnz_schedule_category", "")
        } else {
            MmkvUtil.set("ddnz_schedule_category", Gson().toJson(list))
        }
    }

   
}
