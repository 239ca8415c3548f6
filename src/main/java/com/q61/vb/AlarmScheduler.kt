/*
 * Schedules or cancels weekly repeating AlarmManager alarms for a DataRituals reminder, one per
 * weekday it names. updateAlarmsForRitual picks between the two paths by the completed field.
 * Scheduling turns the days string into day names with getDays and each name into a Calendar
 * constant with dayOfWeekByName. It then builds one broadcast PendingIntent to AlarmReceiver per
 * day, and scheduleAlarm sets the first firing time and repeats it every seven days. Each day's
 * intent differs only by its type string, so removeAlarmsForReminder must rebuild exactly the same
 * type to find and cancel it.
 */
package com.q61.vb

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.text.equals

object AlarmScheduler {
    /**
     * Each digit of days gives one alarm, so "135" schedules Monday, Wednesday and Friday, and a
     * null days schedules nothing. A repeated digit builds the same intent twice, and AlarmManager
     * replaces an alarm already set with the same PendingIntent, so only one alarm stays for that
     * day.
     */
    fun scheduleAlarmsForReminder(context: Context, reminderData: DataRituals) {
        val alarmMgr =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        reminderData.days?.let { it ->
            for (i in getDays(it).indices) {
                // getDays adds only non-null names, so this block runs for every entry.
                getDays(it)[i]?.let { day ->
                    Log.i("CheckRit", "2a")
                    val alarmIntent = createPendingIntent(context, reminderData, day)
                    scheduleAlarm(reminderData, dayOfWeekByName(day), alarmIntent, alarmMgr)
                }
            }
        }
    }

    /**
     * You can schedule repeat alarms using the `AlarmManager` service. In order to set an alarm,
     * you must provide a pending intent which is an object intended to be executed later by another application.
     * You must construct a pending intent against the `AlarmReceiver` class.
     */
    private fun scheduleAlarm(
        reminderData: DataRituals, dayOfWeek: Int,
        alarmIntent: PendingIntent, alarmMgr: AlarmManager
    ) {
        Log.i("CheckRit", "2b")
        // Only a non-empty time is scheduled. The hour comes from characters 0 and 1 and the
        // minute from 3 and 4, so "07:30" gives hour 07 and minute 30; the character between them
        // is not read.
        if (reminderData.time != "") {
            val hour = "" + reminderData.time!![0] + reminderData.time!![1]
            val min = "" + reminderData.time!![3] + reminderData.time!![4]

            val calendar: Calendar = Calendar.getInstance(Locale.getDefault()).apply {
                // The week runs Sunday to Saturday whatever the locale, so setting DAY_OF_WEEK
                // lands on the day that toSchedule and toRoll compare by number.
                firstDayOfWeek = Calendar.SUNDAY
                // An hour of 24 is set as hour 0 of the same weekday, so "24:15" fires at 00:15 at
                // the start of that day.
                if (hour == "24") {
                    set(Calendar.HOUR_OF_DAY, Integer.parseInt("00"))
                    set(Calendar.MINUTE, Integer.parseInt(min))
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    set(Calendar.DAY_OF_WEEK, dayOfWeek)
                    // A snapshot of now, compared with the target by weekday number first, then
                    // hour, then minute.
                    val today = Calendar.getInstance(Locale.getDefault())
                    if (toSchedule(dayOfWeek,
                            today, this)) {
                        // The first trigger is the computed date, then it repeats every
                        // INTERVAL_DAY * 7 milliseconds, which is one week.
                        alarmMgr.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            this.timeInMillis,
                            AlarmManager.INTERVAL_DAY * 7,
                            alarmIntent
                        )
                    } else if (toRoll(
                            dayOfWeek,
                            today,
                            this
                        )
                    ) {
                        // add carries into the year, so a week on from late December lands in
                        // January of the next year.
                        this.add(Calendar.WEEK_OF_YEAR, 1)
                        alarmMgr.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            this.timeInMillis,
                            AlarmManager.INTERVAL_DAY * 7,
                            alarmIntent
                        )
                    } else {
                        alarmMgr.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            this.timeInMillis,
                            AlarmManager.INTERVAL_DAY * 7,
                            alarmIntent
                        )
                    }
                } else {
                    set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour))
                    set(Calendar.MINUTE, Integer.parseInt(min))
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    set(Calendar.DAY_OF_WEEK, dayOfWeek)
                    val today = Calendar.getInstance(Locale.getDefault())
                    // Example: today is Wednesday (4) at 10:00. A Friday (6) target at 08:00 stays
                    // on this Friday. A Monday (2) target lands on Monday of the current
                    // Sunday-first week, which is already past, so toRoll holds and a week is
                    // added.
                    if (toSchedule(dayOfWeek,
                            today, this)) {
                        Log.i("CheckRit1",
                            "DaySchedule: $dayOfWeek"
                                    + " || Day: " + today
                                .get(Calendar.DAY_OF_WEEK)
                                    + " ||HourSchedule: " + get(Calendar.HOUR_OF_DAY)
                                    + " || Hour: " + today
                                .get(Calendar.HOUR_OF_DAY)
                                    + " || MinSchedule: " + get(Calendar.MINUTE)
                                    + " || Min: " + today
                                .get(Calendar.MINUTE) + " ")
                        alarmMgr.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            this.timeInMillis,
                            AlarmManager.INTERVAL_DAY * 7,
                            alarmIntent
                        )
                    } else if (toRoll(
                            dayOfWeek,
                            today,
                            this
                        )
                    ) {
                        Log.i("CheckRit2",
                            "DaySchedule: $dayOfWeek"
                                    + " || Day: " + today
                                .get(Calendar.DAY_OF_WEEK)
                                    + " ||HourSchedule: " + get(Calendar.HOUR_OF_DAY)
                                    + " || Hour: " + today
                                .get(Calendar.HOUR_OF_DAY)
                                    + " || MinSchedule: " + get(Calendar.MINUTE)
                                    + " || Min: " + today
                                .get(Calendar.MINUTE) + " ")
                        // Moves the past date one week on, keeping weekday and time, so the first
                        // firing is the next real occurrence.
                        this.add(Calendar.WEEK_OF_YEAR, 1)
                        alarmMgr.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            this.timeInMillis,
                            AlarmManager.INTERVAL_DAY * 7,
                            alarmIntent
                        )
                    } else {
                        Log.i("CheckRit3",
                            "DaySchedule: $dayOfWeek"
                                    + " || Day: " + today
                                .get(Calendar.DAY_OF_WEEK)
                                    + " ||HourSchedule: " + get(Calendar.HOUR_OF_DAY)
                                    + " || Hour: " + today
                                .get(Calendar.HOUR_OF_DAY)
                                    + " || MinSchedule: " + get(Calendar.MINUTE)
                                    + " || Min: " + today
                                .get(Calendar.MINUTE) + " ")
                        alarmMgr.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            this.timeInMillis,
                            AlarmManager.INTERVAL_DAY * 7,
                            alarmIntent
                        )
                    }
                }
            }
        }
    }

    private fun shouldNotifyToday(
        dayOfWeek: Int,
        today: Calendar,
        datetimeToAlarm: Calendar
    ) = dayOfWeek == today.get(Calendar.DAY_OF_WEEK)
            && today.get(Calendar.HOUR_OF_DAY) <= datetimeToAlarm.get(Calendar.HOUR_OF_DAY)
            && today.get(Calendar.MINUTE) <= datetimeToAlarm.get(Calendar.MINUTE)


    /**
     * True when the target is already behind now within the Sunday-to-Saturday week: an earlier
     * weekday number (Sunday 1 to Saturday 7), or today at an earlier hour, or today in the same
     * hour at an earlier minute. Example: today Tuesday (3) at 14:20 and target Tuesday at 14:05
     * gives true.
     */
    private fun toRoll(targetDay: Int, today: Calendar, target: Calendar)
    = ((targetDay < today.get(Calendar.DAY_OF_WEEK))
            || (targetDay == today.get(Calendar.DAY_OF_WEEK)
            && target.get(Calendar.HOUR_OF_DAY) < today.get(Calendar.HOUR_OF_DAY))
            || (targetDay == today.get(Calendar.DAY_OF_WEEK)
            && target.get(Calendar.HOUR_OF_DAY) == today.get(Calendar.HOUR_OF_DAY)
            && target.get(Calendar.MINUTE) < today.get(Calendar.MINUTE)))

    /**
     * The exact complement of toRoll: a later weekday number, or today at a later hour, or today
     * in the same hour at the same or a later minute. An equal minute counts here, so an alarm for
     * the current minute starts now rather than next week.
     */
    private fun toSchedule(targetDay: Int, today: Calendar, target: Calendar) =
        ((targetDay > today.get(Calendar.DAY_OF_WEEK))
                || (targetDay == today.get(Calendar.DAY_OF_WEEK)
                    && target.get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY))
                || (targetDay == today.get(Calendar.DAY_OF_WEEK)
                    && today.get(Calendar.HOUR_OF_DAY) <= target.get(Calendar.HOUR_OF_DAY)
                    && today.get(Calendar.MINUTE) <= target.get(Calendar.MINUTE))
                || (targetDay == today.get(Calendar.DAY_OF_WEEK)
                    && target.get(Calendar.HOUR_OF_DAY) == today.get(Calendar.HOUR_OF_DAY)
                    && target.get(Calendar.MINUTE) > today.get(Calendar.MINUTE)))

    /**
     * Intent matching compares action, type and component but not extras, and every request code
     * here is 0. The day name inside type is therefore what keeps one PendingIntent per weekday,
     * and FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
     */
    private fun createPendingIntent(
        context: Context,
        reminderData: DataRituals,
        day: String
    ): PendingIntent {
        Log.i("CheckRit", "3")
        val intent = Intent(context.applicationContext, AlarmReceiver::class.java).apply {
            action = context.getString(R.string.action)
            // Null fields become the text null in this concatenation. The %s format in
            // removeAlarmsForReminder gives the same text, so the two types still match.
            type = reminderData.ritualUID.toString() + "-" + day + "-" + reminderData.ritualName + "-" + reminderData.ritualDescription + "-" + reminderData.type
            putExtra("key", reminderData.ritualUID)
        }
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * A completed value of exactly empty schedules the alarms; any other value, null included,
     * cancels them.
     */
    fun updateAlarmsForRitual(context: Context, reminderData: DataRituals) {
        if (reminderData.completed == ""){
            Log.i("CheckRit", "1")
            scheduleAlarmsForReminder(context, reminderData)
        } else {
            Log.i("CheckRit", "2")
            removeAlarmsForReminder(context, reminderData)
        }
    }

    /**
     * Reuses one Intent and changes only its type per day. getBroadcast with the same action,
     * component, type and request code 0 returns the PendingIntent that createPendingIntent
     * registered, and cancel drops its alarm. A day that was never scheduled just gets a new
     * PendingIntent with nothing to cancel, and a null days cancels nothing.
     */
    fun removeAlarmsForReminder(context: Context, reminderData: DataRituals) {
        Log.i("CheckRit", "0")
        val intent = Intent(context.applicationContext, AlarmReceiver::class.java).apply {
            action = context.getString(R.string.action)
        }

        reminderData.days?.let {
            // The same day names and type as createPendingIntent, so each scheduled intent matches.
            for (day in getDays(it)) {
                intent.type = String.format(
                    Locale.getDefault(),
                    "%s-%s-%s-%s-%s",
                    reminderData.ritualUID, day, reminderData.ritualName, reminderData.ritualDescription, reminderData.type
                )

                val pendingIntent =
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val alarmManager =
                    context.getSystemService(Context.ALARM_SERVICE) as
                            AlarmManager
                alarmManager.cancel(pendingIntent)
            }
        }
    }
    /**
     * Reads each character of days: 1 to 7 map to Monday to Sunday, anything else is skipped, and
     * order and repeats are kept. Example: "71x1" gives Sunday, Monday, Monday. This numbering
     * starts at Monday, unlike Calendar's Sunday 1, which is why names go through dayOfWeekByName.
     */
    private fun getDays(days: String): ArrayList<String?> {
        val result: ArrayList<String?> = ArrayList()
        for (element in days) {
            if (element.toString() == "1") {
                result.add("Monday")
            }
            if (element.toString() == "2") {
                result.add("Tuesday")
            }
            if (element.toString() == "3") {
                result.add("Wednesday")
            }
            if (element.toString() == "4") {
                result.add("Thursday")
            }
            if (element.toString() == "5") {
                result.add("Friday")
            }
            if (element.toString() == "6") {
                result.add("Saturday")
            }
            if (element.toString() == "7") {
                result.add("Sunday")
            }
        }
        return result
    }

    /**
     * Maps a name to a Calendar constant by its position in days: index 6 is Sunday, indices 0 to
     * 4 are Monday to Friday, and any other name falls to Saturday. days[6] is read first, so days
     * needs at least seven entries.
     */
    private fun getDayOfWeek(days: Array<String>, dayOfWeek: String): Int {
        return when {
            dayOfWeek.equals(days[6], ignoreCase = true) -> {
                Calendar.SUNDAY
            }

            dayOfWeek.equals(days[0], ignoreCase = true) -> {
                Calendar.MONDAY
            }

            dayOfWeek.equals(days[1], ignoreCase = true) -> {
                Calendar.TUESDAY
            }

            dayOfWeek.equals(days[2], ignoreCase = true) -> {
                Calendar.WEDNESDAY
            }

            dayOfWeek.equals(days[3], ignoreCase = true) -> {
                Calendar.THURSDAY
            }

            dayOfWeek.equals(days[4], ignoreCase = true) -> {
                Calendar.FRIDAY
            }

            else -> {
                Calendar.SATURDAY
            }
        }
    }

    /**
     * Turns a case-insensitive English day name into a Calendar constant (Sunday 1 to Saturday 7);
     * a name that matches none of these, such as a misspelling, gives Saturday.
     */
    private fun dayOfWeekByName(dayOfWeek: String): Int {
        return when {
            dayOfWeek.equals("Sunday", ignoreCase = true) -> {
                Calendar.SUNDAY
            }

            dayOfWeek.equals("Monday", ignoreCase = true) -> {
                Calendar.MONDAY
            }

            dayOfWeek.equals("Tuesday", ignoreCase = true) -> {
                Calendar.TUESDAY
            }

            dayOfWeek.equals("Wednesday", ignoreCase = true) -> {
                Calendar.WEDNESDAY
            }

            dayOfWeek.equals("Thursday", ignoreCase = true) -> {
                Calendar.THURSDAY
            }

            dayOfWeek.equals("Friday", ignoreCase = true) -> {
                Calendar.FRIDAY
            }

            else -> {
                Calendar.SATURDAY
            }
        }
    }
}
