/*
 * Extension getters on any Fragment for the add-schedule screen's views; each read looks the view
 * up again through Views.find, so nothing is cached between reads and a view replaced by a new
 * layout is picked up.
 */
package kotlinx.android.synthetic.main.activity_add_schedule

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mc.wifi.onedot.R
import kotlinx.android.synthetic.Views

// Views of layout/activity_add_schedule.xml as AddScheduleFragment reaches them (null once the
// fragment has no view).

val Fragment.add_schedule_edit get() = Views.find<EditText>(this, R.id.add_schedule_edit)
val Fragment.add_schedule_begin_time_date get() = Views.find<TextView>(this, R.id.add_schedule_begin_time_date)
val Fragment.add_schedule_end_time_date get() = Views.find<TextView>(this, R.id.add_schedule_end_time_date)
val Fragment.add_schedule_remind_title get() = Views.find<TextView>(this, R.id.add_schedule_remind_title)
/**
 * Shows the reminder count or, for a single reminder, its time; AddFlowTest checks both forms.
 */
val Fragment.add_schedule_remind get() = Views.find<TextView>(this, R.id.add_schedule_remind)
val Fragment.add_schedule_remind_view1 get() = Views.find<View>(this, R.id.add_schedule_remind_view1)
/**
 * Lists one label and one time per reminder; AddFlowTest expects it GONE when only one reminder is
 * set.
 */
val Fragment.rcv_add_schedule get() = Views.find<RecyclerView>(this, R.id.rcv_add_schedule)
val Fragment.add_schedule_repeat get() = Views.find<TextView>(this, R.id.add_schedule_repeat)
val Fragment.add_schedule_type get() = Views.find<TextView>(this, R.id.add_schedule_type)
val Fragment.add_schedule_remarks get() = Views.find<TextView>(this, R.id.add_schedule_remarks)
