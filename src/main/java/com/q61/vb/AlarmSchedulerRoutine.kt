/*
 * Turns a step's listed weekdays and its time into weekly repeating RTC_WAKEUP alarms, and cancels
 * them again. updateAlarmsForReminder is the entry point: an incomplete step goes through
 * scheduleAlarmsForRoutine, and any other step goes to removeAlarmsForReminder.
 * scheduleAlarmsForRoutine expands the digits in days into day names with getDays, builds one
 * PendingIntent per day whose type carries that day, and passes the matching Calendar day to
 * scheduleAlarm. scheduleAlarm reads cat as the time and places the first alarm in the current
 * week, moving it one week on when toRoll finds that moment already past. Removal rebuilds the
 * same action and type per day, so it must stay in step with createPendingIntent.
 */
package com.q61.vb

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar
import java.util.Locale

internal object AlarmSchedulerRoutine {

    /**
     * Maps each character of days to a day name, with '1' as Monday through '7' as Sunday. Any
     * other character is skipped, and a repeated digit gives a repeated name, so "135" yields
     * Monday, Wednesday, Friday and an empty string yields an empty list.
     */
    private fun getDays(
            days: String
    ): ArrayList<String?> {
        val dayList: ArrayList<String?> = arrayListOf()
        for (element in days)
        {
            if (element.toString() == "1") dayList.add("Monday");
            if (element.toString() == "2") dayList.add("Tuesday");
            if (element.toString() == "3") dayList.add("Wednesday");
            if (element.toString() == "4") dayList.add("Thursday");
            if (element.toString() == "5") dayList.add("Friday");
            if (element.toString() == "6") dayList.add("Saturday");
            if (element.toString() == "7") dayList.add("Sunday");
        }

        return dayList
    }

    /**
     * Creates one PendingIntent and one weekly alarm per listed day, and a null days string
     * schedules nothing. The day name goes into the intent type, which keeps each day's
     * PendingIntent distinct, and through getDayOfWeek into the Calendar day, so digit '1' ends up
     * as Calendar.MONDAY (2).
     */
    private fun scheduleAlarmsForRoutine(
            context: Context,
            reminderData: DataSteps
    ) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if(reminderData.days!=null){
            for (day in getDays(reminderData.days)) {
                day?.let {
                    val alarmIntent = createPendingIntent(
                            context,
                            reminderData,
                            it
                    )
                    scheduleAlarm(
                            reminderData,
                            getDayOfWeek(it),
                            alarmIntent,
                            alarmMgr,
                            context
                    )
                }
            }
        }

    }

    private fun scheduleAlarm(
            reminderData: DataSteps,
            dayOfWeek: Int,
            alarmIntent: PendingIntent?,
            alarmMgr: AlarmManager,
            context: Context
    ) {
        // Only a cat that is none of the category names, not the "Select a time" prompt and not
        // empty is read as a time; any other value sets no alarm. The time must have digits at
        // indexes 0, 1, 3 and 4, as "07:30" gives hour "07" and minute "30". A shorter string
        // throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        if(reminderData.cat !in
        arrayOf(context.getString(R.string.Travel),context.getString(R.string.Shopping),context.getString(
                    R.string.Selfcare), context.getString(R.string.Health),context.getString(
                R.string.Fitness),context.getString(R.string.LifeGoals),context.getString(R.string.Epic),context.getString(
                R.string.Business),
            context.getString(
                R.string.Career
            ),context.getString(
                R.string.Money
            ),context.getString(
                R.string.Hobbies
            ),context.getString(
                R.string.Enrichment
            ),context.getString(R.string.Relationships),context.getString(R.string.General),
            "Select a time")&&reminderData.cat!="") {
            val stringRoutineHour = "${reminderData.cat[0]}${reminderData.cat[1]}"
            val stringRoutineMin = "${reminderData.cat[3]}${reminderData.cat[4]}"
            val datetimeToAlarm: Calendar = Calendar.getInstance(Locale.getDefault())
            // The week runs Sunday to Saturday whatever the locale, so setting DAY_OF_WEEK lands
            // on the day that toSchedule and toRoll compare by number.
            datetimeToAlarm.firstDayOfWeek = Calendar.SUNDAY
            // Hour "24" is taken as midnight, so "24:15" sets 00:15 on the chosen day. The else
            // branch repeats these steps with the hour parsed as written.
            if (stringRoutineHour == "24") {
                datetimeToAlarm[Calendar.HOUR_OF_DAY] = Integer.parseInt("00")
                datetimeToAlarm[Calendar.MINUTE] = Integer.parseInt(stringRoutineMin)
                datetimeToAlarm[Calendar.SECOND] = 0 // Set to First second of minute.
                datetimeToAlarm[Calendar.MILLISECOND] = 0 // Set to First millisecond of minute
                // Setting DAY_OF_WEEK moves the date within the current Sunday-first week, so the
                // result can lie in the past.
                datetimeToAlarm[Calendar.DAY_OF_WEEK] = dayOfWeek // Set the alarm to the specified day of the week
                // cal is the current moment. Only its day of week, hour and minute are compared
                // with the alarm, never the date.
                val cal: Calendar = Calendar.getInstance(Locale.getDefault())
                if (
                        toSchedule(
                                dayOfWeek,
                                cal,
                                datetimeToAlarm
                        )
                ) {
                    alarmMgr.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            datetimeToAlarm.timeInMillis,
                            AlarmManager.INTERVAL_DAY * 7,
                            alarmIntent
                    )
                } else {
                    // If the time has already passed this week, the first alarm moves to the same
                    // day and time next week. For example, with a Tuesday 09:00 alarm and now
                    // Wednesday 08:00, toRoll is true and the first alarm fires six days and one
                    // hour from now.
                    if (
                            toRoll(
                                    dayOfWeek,
                                    cal,
                                    datetimeToAlarm
                            )
                    ) {
                        // add carries into YEAR, so a week on from late December lands in
                        // January of the next year.
                        datetimeToAlarm.add(Calendar.WEEK_OF_YEAR, +1)
                        alarmMgr.setRepeating(
                                AlarmManager.RTC_WAKEUP,
                                datetimeToAlarm.timeInMillis,
                                AlarmManager.INTERVAL_DAY * 7,
                                alarmIntent
                        )
                    } else {
                        alarmMgr.setRepeating(
                                AlarmManager.RTC_WAKEUP,
                                datetimeToAlarm.timeInMillis,
                                AlarmManager.INTERVAL_DAY * 7,
                                alarmIntent
                        )
                    }
                }
            } else {
                datetimeToAlarm[Calendar.HOUR_OF_DAY] = Integer.parseInt(stringRoutineHour)
                datetimeToAlarm[Calendar.MINUTE] = Integer.parseInt(stringRoutineMin)
                datetimeToAlarm[Calendar.SECOND] = 0 // Set to First second of minute.
                datetimeToAlarm[Calendar.MILLISECOND] = 0 // Set to First millisecond of minute
                datetimeToAlarm[Calendar.DAY_OF_WEEK] = dayOfWeek // Set the alarm to the specified day of the week
                val cal: Calendar = Calendar.getInstance(Locale.getDefault())
                if (
                        toSchedule(
                                dayOfWeek,
                                cal,
                                datetimeToAlarm
                        )
                ) {
                    alarmMgr.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            datetimeToAlarm.timeInMillis,
                            AlarmManager.INTERVAL_DAY * 7,
                            alarmIntent
                    )
                } else {
                    if (
                            toRoll(
                                    dayOfWeek,
                                    cal,
                                    datetimeToAlarm
                            )
                    ) {
                        datetimeToAlarm.add(Calendar.WEEK_OF_YEAR, +1)
                        alarmMgr.setRepeating(
                                AlarmManager.RTC_WAKEUP,
                                datetimeToAlarm.timeInMillis,
                                AlarmManager.INTERVAL_DAY * 7,
                                alarmIntent
                        )
                    } else {
                        alarmMgr.setRepeating(
                                AlarmManager.RTC_WAKEUP,
                                datetimeToAlarm.timeInMillis,
                                AlarmManager.INTERVAL_DAY * 7,
                                alarmIntent
                        )
                    }
                }
            }
        }
    }

    /**
     * True when the alarm's day and time in the current week are behind now: an earlier day number
     * (Sunday 1 to Saturday 7), the same day with an earlier hour, or the same hour with an
     * earlier minute. Seconds are not compared, so an alarm for the current minute is not rolled.
     */
    private fun toRoll(alarmDay: Int, today: Calendar, alarm: Calendar): Boolean {
        return (alarmDay < today.get(Calendar.DAY_OF_WEEK))
                ||
                (alarmDay == today.get(Calendar.DAY_OF_WEEK)
                        && alarm.get(Calendar.HOUR_OF_DAY) <
                        today.get(Calendar.HOUR_OF_DAY))
                ||
                (alarmDay == today.get(Calendar.DAY_OF_WEEK)
                        && alarm.get(Calendar.HOUR_OF_DAY)
                        == today.get(Calendar.HOUR_OF_DAY)
                        && alarm.get(Calendar.MINUTE) < today.get(Calendar.MINUTE))
    }

    /**
     * True when the alarm lies later in the current week or falls in the current minute: a later
     * day number, a later hour on the same day, or the same day with hour and minute both not
     * earlier than now. With now Tuesday 10:15, a Tuesday 10:15 alarm passes through the third
     * clause, and a Tuesday 10:40 alarm through the third and fourth.
     */
    private fun toSchedule(alarmDay: Int, today: Calendar, alarm: Calendar): Boolean {
        return (alarmDay > today.get(Calendar.DAY_OF_WEEK))
                ||
                (alarmDay == today.get(Calendar.DAY_OF_WEEK)
                        && alarm.get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY))
                ||
                (alarmDay == today.get(Calendar.DAY_OF_WEEK) && today.get(Calendar.HOUR_OF_DAY) <= alarm.get(
                    Calendar.HOUR_OF_DAY
                )
                        && today.get(Calendar.MINUTE) <= alarm.get(Calendar.MINUTE))
                ||
                (alarmDay == today.get(Calendar.DAY_OF_WEEK) && alarm.get(Calendar.HOUR_OF_DAY)
                        == today.get(Calendar.HOUR_OF_DAY)
                        && alarm.get(Calendar.MINUTE) > today.get(Calendar.MINUTE))
    }

    /**
     * The alarms share request code 0, so they stay apart only through action and type, which
     * Intent.filterEquals compares. FLAG_UPDATE_CURRENT replaces the extras of a matching intent
     * already registered; FLAG_IMMUTABLE is required from target SDK 31.
     */
    private fun createPendingIntent(
            context: Context,
            reminderData: DataSteps,
            day: String
    ): PendingIntent? {
        val intent = Intent(context.applicationContext, AlarmReceiverRoutine::class.java).apply {
            action = context.getString(R.string.action)
            // Type is stepUID, day, step name, step description and type joined by '-', for
            // example "<uid>-Monday-Walk-Stretch-2".
            type = reminderData.stepUID+"-"+day+"-"+reminderData.stepName+"-"+reminderData.stepDescription+"-"+reminderData.type
        }
        intent.putExtra("key",reminderData.stepUID)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Only a completed value exactly equal to "incomplete" schedules alarms. Every other value
     * cancels them.
     */
    fun updateAlarmsForReminder(
            context: Context,
            reminderData: DataSteps
    ) {
        if (
                reminderData.completed == "incomplete"
        ) {
            // Each day's PendingIntent matches the earlier one, and setRepeating with a matching
            // PendingIntent replaces the alarm already set for it. Calling this again for the same
            // step therefore does not add a second alarm per day.
            AlarmSchedulerRoutine.scheduleAlarmsForRoutine(
                    context,
                    reminderData
            )
        }
        else{
            removeAlarmsForReminder(
                    context,
                    reminderData
            )
        }
    }

    /**
     * cancel removes only a PendingIntent whose action and type match, so both are rebuilt here
     * as createPendingIntent builds them.
     */
    fun removeAlarmsForReminder(
            context: Context,
            reminderData: DataSteps
    ) {
        val intent = Intent(context.applicationContext, AlarmReceiverRoutine::class.java).apply {
            action = context.getString(R.string.action)
        }
        if(reminderData.days!=null){
            // Day names from the digits of days, as scheduleAlarmsForRoutine uses them.
            for(day in getDays(reminderData.days)){
                // String.format writes a null field as "null", just as the string concatenation in
                // createPendingIntent does, so the rebuilt type still matches when a field is
                // null.
                val type = String.format(Locale.getDefault(), "%s-%s-%s-%s-%s",reminderData.stepUID,day,reminderData.stepName,reminderData.stepDescription,reminderData.type)
                intent.type = type
                // Without FLAG_NO_CREATE, this call creates the PendingIntent when none exists, so
                // cancel always gets a non-null argument. Cancelling one that has no alarm has no
                // effect.
                val intentPending = PendingIntent.getBroadcast(context, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(intentPending)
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
     * Matches day names regardless of case. Any name not matched above, "Saturday" included, gives
     * Calendar.SATURDAY. Calendar numbers Sunday 1 to Saturday 7, while getDays takes '1' as
     * Monday, so digit '7' becomes Sunday with Calendar value 1.
     */
    private fun getDayOfWeek(day: String) : Int {

        return when {
            day.equals("Sunday", ignoreCase = true) -> Calendar.SUNDAY
            day.equals("Monday", ignoreCase = true) -> Calendar.MONDAY
            day.equals("Tuesday", ignoreCase = true) -> Calendar.TUESDAY
            day.equals("Wednesday", ignoreCase = true) -> Calendar.WEDNESDAY
            day.equals("Thursday", ignoreCase = true) -> Calendar.THURSDAY
            day.equals("Friday", ignoreCase = true) -> Calendar.FRIDAY
            else -> Calendar.SATURDAY
        }
    }
}
