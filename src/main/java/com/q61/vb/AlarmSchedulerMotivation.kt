/*
 * Keeps one daily repeating alarm at 9:00 that broadcasts to AlarmReceiverMotivation.
 * updateAlarmsForMotivation schedules only when setAlarm finds no PendingIntent already registered
 * for the same intent and request code 1, while updateNextAlarmForMotivation schedules without
 * checking. createPendingIntent and setAlarm build the same action, type and extra, so the check
 * sees the intent the scheduler registered.
 */
package com.q61.vb

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object AlarmSchedulerMotivation {

    private fun scheduleAlarmsForMotivation(context: Context) {
        val alarmMgr =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = createPendingIntent(context)
        scheduleAlarm(alarmIntent, alarmMgr)
    }

    /**
     * You can schedule repeat alarms using the `AlarmManager` service. In order to set an alarm,
     * you must provide a pending intent which is an object intended to be executed later by another application.
     * You must construct a pending intent against the `AlarmReceiverMotivation` class.
     */
    private fun scheduleAlarm(
        alarmIntent: PendingIntent,
        alarmMgr: AlarmManager
    ) {
            // Set the alarm to start at approximately 9:00 a.m.
            val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
            // Starts at 9:00:00 today; setting DAY_OF_WEEK to today's own weekday keeps today's
            // date.
            Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()
                set(Calendar.HOUR_OF_DAY, 9)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                set(Calendar.DAY_OF_WEEK, calendar.get(Calendar.DAY_OF_WEEK))

                // Before 9 o'clock the alarm starts today; at or after 9:00 toRoll holds and the
                // start moves one day on. Example: at 10:30 the first firing is 9:00 tomorrow,
                // then once every INTERVAL_DAY.
                if (toSchedule(calendar, this)) {
                    alarmMgr.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        this.timeInMillis, AlarmManager.INTERVAL_DAY,
                        alarmIntent)
                } else if (toRoll(calendar, this)) {
                    this.roll(Calendar.DAY_OF_YEAR, 1)
                    alarmMgr.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        this.timeInMillis, AlarmManager.INTERVAL_DAY,
                        alarmIntent)
                }
            }
    }

    private fun toSchedule(today: Calendar, datetimeToAlarm: Calendar)
    = ((today.get(Calendar.HOUR_OF_DAY) < datetimeToAlarm.get(Calendar.HOUR_OF_DAY)))

    /**
     * The alarm minute is 0, so the minute test always holds once the hour is 9, and any time from
     * 9:00 onward rolls.
     */
    private fun toRoll(today: Calendar, datetimeToAlarm: Calendar)
    = ((today.get(Calendar.HOUR_OF_DAY) > datetimeToAlarm.get(Calendar.HOUR_OF_DAY)) ||
            ((today.get(Calendar.HOUR_OF_DAY) == datetimeToAlarm.get(Calendar.HOUR_OF_DAY) && today.get(Calendar.MINUTE) >= datetimeToAlarm.get(Calendar.MINUTE))))

    /**
     * Abbreviated day name in the default locale, formatted once when the object is first
     * initialised.
     */
    private val sdfT = SimpleDateFormat("EE")
    private val currentDateT = (sdfT.format(Date()))

    private fun createPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context.applicationContext, AlarmReceiverMotivation::class.java).apply {
            action = "Do now"
            type = "${1}-Description"
            putExtra("key", 1)
        }
        return PendingIntent.getBroadcast(context, 1, intent, 0)
    }

    fun updateAlarmsForMotivation(context: Context) {
        if (setAlarm(context))
                scheduleAlarmsForMotivation(context)
    }

    fun updateNextAlarmForMotivation(context: Context) {
            scheduleAlarmsForMotivation(context)
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent, so true means
     * no matching PendingIntent exists yet. Action, type, component and request code 1 take part
     * in the match; the extra does not.
     */
    fun setAlarm(context: Context): Boolean {
        val intent = Intent(context.applicationContext, AlarmReceiverMotivation::class.java).apply {
            action = "Do now"
            type = "${1}-Description"
            putExtra("key", 1)
        }
        return PendingIntent.getBroadcast(
            context,
            1,
            intent,
            PendingIntent.FLAG_NO_CREATE
        ) == null
    }
}
