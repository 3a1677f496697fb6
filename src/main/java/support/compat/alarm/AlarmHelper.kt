package support.compat.alarm

import android.app.AlarmManager
import android.app.PendingIntent

object AlarmHelper {
    /**
     * Sets an alarm clock that fires [operation] at [triggerAtMillis]; the system shows it as the
     * next alarm, and tapping it there sends [showIntent].
     */
    fun setAlarmClock(
        alarmManager: AlarmManager,
        triggerAtMillis: Long,
        showIntent: PendingIntent,
        operation: PendingIntent
    ) {
        alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAtMillis, showIntent), operation)
    }
}
