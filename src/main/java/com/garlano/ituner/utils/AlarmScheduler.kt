/*
 * Schedules and handles alarm-clock broadcasts for three kinds of alarm: a one-off alarm (week day
 * 0), weekly repeats (Calendar days 1 to 7) and a snooze (-1). Each armed alarm pairs a start
 * broadcast at the alarm time with a notification broadcast about an hour earlier. Both broadcasts
 * target this receiver and carry the week day, the calendar and a cancel flag. On start, the
 * receiver clears the notification, launches AlarmService in the foreground, and then either
 * re-arms a repeating day for next week or switches off the one-off preference. Dismissing the
 * notification skips that occurrence and re-arms the day a week later.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.format.DateFormat
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.ConfigurationCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.application.activities.EditAlarmPlaceholderActivity
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.auto.AutoModeHelper
import com.garlano.itunerlib.R
import timber.log.Timber
import java.util.Calendar

class AlarmScheduler : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if(context == null || intent == null) return
        val action = intent.action
        if (isAlarmAction(action)) {
            // A missing extra reads as -1, which is treated the same as a snooze.
            val weekDay = intent.getIntExtra(EXTRA_WEEK_DAY, -1)
            // The non-null cast requires the calendar extra, which every intent built in this
            // class carries.
            val calendar = intent.getSerializableExtra(EXTRA_CALENDAR) as Calendar
            val canceled = intent.getBooleanExtra(EXTRA_CANCEL, false)
            when (action) {
                ACTION_ALARM_START -> {
                    cancelNotification(context)
                    startAlarmService(context)
                    // At fire time the alarm moment is normally already past, so setAlarmClocks
                    // moves a repeating day one week ahead.
                    scheduleAlarm(context, weekDay, calendar, false)
                }
                // A show broadcast armed with the cancel flag only clears any posted notification.
                ACTION_ALARM_NOTIF_SHOW -> if (canceled) {
                    cancelNotification(context)
                } else {
                    showAlarmNotification(context, weekDay, calendar)
                }
                ACTION_ALARM_NOTIF_DISMISS -> {
                    cancelNotification(context)
                    // Cancelling both pending broadcasts for this day before re-arming with
                    // forceNextWeek means the skipped alarm does not also fire today. For a
                    // one-off alarm, the next call instead turns the preference off, and a snooze
                    // is simply dropped.
                    cancelAlarm(context, weekDay, calendar)
                    scheduleAlarm(context, weekDay, calendar, true)
                }
            }
        }
    }

    /**
     * Creates the high-importance alarm channel only when it is missing, so repeated alarms reuse
     * the existing channel.
     */
    private fun ensureNotificationChannel(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager.getNotificationChannel("AlarmChannelID") == null) {
            Timber.d("Alarm notification channel not found, creating")
            val channel = NotificationChannel("AlarmChannelID", "Alarm Channel",
                NotificationManager.IMPORTANCE_HIGH)
            with(channel) {
                description = "Alerts that are displayed when the alarm is active"
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                notificationManager.createNotificationChannel(this)
            }
        } else {
            Timber.d("Alarm notification channel found")
        }
    }

    private fun isAlarmAction(intentAction: String?) = when (intentAction) {
        ACTION_ALARM_START,
        ACTION_ALARM_NOTIF_SHOW,
        ACTION_ALARM_NOTIF_DISMISS -> true
        else -> false
    }

    private fun scheduleAlarm(context: Context, weekDay: Int,
                      calendar: Calendar, forceNextWeek: Boolean) {
        // - reschedule repeat alarm
        // - or disable (default from settings)
        when {
            isRepeating(weekDay) -> setAlarmClocks(context, weekDay, calendar,
                forceNextWeek, false)
            weekDay == 0 -> {
                PreferenceManager.getDefaultSharedPreferences(context)?.run {
                    edit(commit = true) {
                        // commit = true writes the preference synchronously before the broadcast
                        // finishes.
                        putBoolean(context.getString(R.string.h0), false)
                    }
                }
            }
        }
    }

    private fun startAlarmService(context: Context) {
        // In auto mode, this return also skips creating the alarm channel.
        if (AutoModeHelper.isConnected()) { // the service is not started in auto mode
            Timber.d("Alarm's time is up, auto mode is active")
            return
        }

        ensureNotificationChannel(context)

        val intent = Intent(context, AlarmService::class.java)
        ContextCompat.startForegroundService(context, intent)
    }

    companion object {
        const val EXTRA_WEEK_DAY = "AlarmScheduler.EXTRA_WEEK_DAY"
        const val EXTRA_CALENDAR = "AlarmScheduler.EXTRA_CALENDAR"
        const val EXTRA_CANCEL = "AlarmScheduler.EXTRA_CANCEL"
        private const val ACTION_ALARM_START = "AlarmScheduler.ACTION_ALARM_START"
        private const val ACTION_ALARM_NOTIF_SHOW = "AlarmScheduler.ACTION_ALARM_NOTIF_SHOW"
        private const val ACTION_ALARM_NOTIF_DISMISS = "AlarmScheduler.ACTION_ALARM_NOTIF_DISMISS"
        private const val ALARM_NOTIF_ID = 1

        /**
         * This is the show intent handed to setAlarmClock for the system's alarm-clock info.
         * FLAG_CANCEL_CURRENT replaces the previous one on every call.
         */
        private fun createEditAlarmIntent(context: Context): PendingIntent = PendingIntent.getActivity(
            context, 0x999,
            Intent(context, EditAlarmPlaceholderActivity::class.java),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        /**
         * With force false, every canceled argument in scheduleWeekDays evaluates to true, so this
         * call cancels the one-off slot and all seven days rather than arming them.
         */
        fun scheduleWeekly(context: Context) = scheduleWeekDays(
            context,
            setOf("1", "2", "3", "4", "5", "6", "7"),
            0, 0, false
        )

        private fun cancelAlarm(context: Context, weekDay: Int, calendar: Calendar) =
            setAlarmClocks(context, weekDay, calendar, false, true)

        /**
         * -1 is the snooze and 0 is the one-off alarm; only 1 to 7 repeat weekly.
         */
        private fun isRepeating(weekDay: Int) = weekDay != -1 && weekDay != 0

        /**
         * Works on a clone, so callers can reuse and mutate the calendar they pass in.
         */
        private fun setAlarmClocks(context: Context, weekDay: Int, calendar: Calendar,
                           forceNextWeek: Boolean, canceled: Boolean) {
            val cal = calendar.clone() as Calendar
            val nowCal = Calendar.getInstance()
            if (isRepeating(weekDay)) {
                // Repeating days move a week ahead, while the one-off alarm and the snooze move a
                // day ahead once their time has passed.
                if (forceNextWeek || cal.before(nowCal)) cal.add(Calendar.WEEK_OF_YEAR, 1)
            } else if (cal.before(nowCal)) {
                cal.add(Calendar.DAY_OF_YEAR, 1)
            }
            val notCal = cal.clone() as Calendar
            notCal.add(Calendar.HOUR_OF_DAY, -1)
            // If the one-hour lead is already past, the notification moves to 9 minutes before the
            // alarm. Example: with the alarm at 08:30 and now 08:00, 07:30 is past, so the
            // notification is set for 08:21.
            if (notCal.before(nowCal)) {
                notCal.add(Calendar.HOUR_OF_DAY, 1)
                notCal.add(Calendar.MINUTE, -9)
            }
            when {
                // Only the one-off alarm clamps a still-past notification time to now.
                weekDay == 0 && notCal.before(nowCal) -> notCal.timeInMillis =
                    Calendar.getInstance().timeInMillis
                else -> {}
            }
            // The offsets keep each day's start and show PendingIntents distinct, for example 4096
            // and 8192 for the one-off alarm, or 4095 and 8191 for the snooze. Cancellation
            // matches on the request code and the intent's action and component, not on its
            // extras.
            val intent = createAlarmIntent(context, ACTION_ALARM_START, weekDay + 4096,
                weekDay, cal, canceled)
            val notIntent = createAlarmIntent(context, ACTION_ALARM_NOTIF_SHOW,
                weekDay + 8192, weekDay, cal, canceled)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (canceled) {
                alarmManager.cancel(intent)
                alarmManager.cancel(notIntent)
                cancelNotification(context)
            } else {
                // Both broadcasts are registered as alarm clocks, so both are delivered even in
                // idle modes.
                AlarmManagerCompat.setAlarmClock(alarmManager, cal.timeInMillis,
                    createEditAlarmIntent(context), intent)
                AlarmManagerCompat.setAlarmClock(alarmManager, notCal.timeInMillis,
                    createEditAlarmIntent(context), notIntent)
            }
        }

        /**
         * Every scheduled broadcast is built here, so the extras read back in onReceive always
         * match what was armed.
         */
        private fun createAlarmIntent(context: Context, action: String, requestCode: Int, weekDay: Int,
                              calendar: Calendar, canceled: Boolean): PendingIntent {
            val intent = Intent(context, AlarmScheduler::class.java).apply {
                this.action = action
                putExtra(EXTRA_WEEK_DAY, weekDay)
                putExtra(EXTRA_CALENDAR, calendar)
                putExtra(EXTRA_CANCEL, canceled)
            }
            return PendingIntent.getBroadcast(
                context,
                requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * The one-off slot is armed only when force is true and no days are selected. Each day is
         * armed only when force is true and its Calendar number, with Sunday as "1", is selected.
         * Every other slot is cancelled. Example: {"2","4"} with force true arms Monday and
         * Wednesday and cancels the rest.
         */
        fun scheduleWeekDays(
            context: Context,
            selectedWeekDays: Set<String>,
            hour: Int,
            minute: Int,
            force: Boolean
        ) {
            val calendar = Calendar.getInstance()
            with(calendar) {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            setAlarmClocks(context, 0, calendar, false,
                selectedWeekDays.isNotEmpty() || !force)
            for (i in 1..7) {
                // Sets the day within the current week; a day already past is pushed a week ahead
                // by setAlarmClocks.
                calendar[Calendar.DAY_OF_WEEK] = i
                setAlarmClocks(context, i, calendar, false,
                    !selectedWeekDays.contains(i.toString())
                            || !force)
            }
        }

        private fun showAlarmNotification(context: Context, weekDay: Int,
                                          calendar: Calendar) {
            val intent = Intent(context, AlarmScheduler::class.java).apply {
                action = ACTION_ALARM_NOTIF_DISMISS
                putExtra(EXTRA_WEEK_DAY, weekDay)
                putExtra(EXTRA_CALENDAR, calendar)
            }
            // Request code weekDay stays clear of the 4096 and 8192 ranges used by the scheduled
            // broadcasts. The dismiss intent has no cancel extra, so it reads as false.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                weekDay, intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Formats the title as a label followed by the alarm time in the device's 12- or
            // 24-hour format.
            val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)
            val time = String.format(
                locale,
                "%s: %s",
                context.getString(R.string.q),
                DateFormat.getTimeFormat(context).format(calendar.time)
            )
            val notification = NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL")
                .setSmallIcon(R.drawable.c)
                .setContentTitle(time)
                .addAction(0, context.getString(R.string.i), pendingIntent)
                .build()
            // The fixed id means a newer alarm notification replaces any earlier one.
            NotificationManagerCompat.from(context).notify(ALARM_NOTIF_ID, notification)
        }

        /**
         * Example: at 10:00:30 the snooze is set for 10:10:00. The one-hour lead (09:10) is past,
         * so the notification falls back to 10:01:00.
         */
        fun scheduleSnooze(context: Context) = Calendar.getInstance().apply {
                add(Calendar.MINUTE, 10)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.let { calendar -> setAlarmClocks(context, -1, calendar, false, false) }

        private fun cancelNotification(context: Context) {
            NotificationManagerCompat.from(context).cancel(ALARM_NOTIF_ID)
        }
    }
}
