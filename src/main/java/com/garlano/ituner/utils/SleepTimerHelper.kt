/*
 * Runs the sleep timer as an exact wake-up alarm that fires a broadcast from
 * SleepTimerFinishedReceiver, paired with an ongoing notification showing the stop time. Starting
 * stores the wall-clock end time under the U0 preference key before scheduling. Restore schedules
 * again from that stored time, and cancel removes the alarm, PendingIntent and notification and
 * stores 0. The alarm delay comes from the minutes preference, not from the stored time, which
 * only feeds the notification text.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import com.garlano.itunerlib.R
import java.text.DateFormat
import java.util.Date

/**
 * Lets callers refer to the same object under this name.
 */
internal typealias UserSleepTimerUseCase = SleepTimerHelper

internal object SleepTimerHelper {

    private const val REQUEST_CODE_SLEEP_TIMER = 29509
    /**
     * Shared by notify in scheduleSleepTimer and cancel in cancelSleepTimer.
     */
    private const val SLEEP_TIMER_NOTIFICATION_ID = 3

    fun cancelSleepTimer(context: Context, sharedPreferences: SharedPreferences) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pi = createStopPendingIntent(context)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Cancels the alarm, then the PendingIntent itself, then the notification; storing 0 marks
        // that no timer is pending.
        am.cancel(pi)
        pi.cancel()
        notificationManager.cancel(SLEEP_TIMER_NOTIFICATION_ID)

        val editor = sharedPreferences.edit()
        editor.putLong(context.getString(R.string.U0), 0).apply()
    }

    /**
     * Each call uses the same request code and intent, so FLAG_CANCEL_CURRENT replaces any earlier
     * instance.
     */
    fun createStopPendingIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_SLEEP_TIMER,
            SleepTimerFinishedReceiver.createStopTimerIntent(context),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    fun scheduleSleepTimer(context: Context, sharedPreferences: SharedPreferences, stopTime: Long) {
        val pi = createStopPendingIntent(context)
        val minutes = sharedPreferences.getInt(context.getString(R.string.pref_key_sleep_timer_minutes), 15)
        // Elapsed realtime ignores wall-clock changes; the default of 15 minutes adds 15 * 60 *
        // 1000 = 900000 ms.
        val elapsedTime = SystemClock.elapsedRealtime() + (minutes * 60 * 1000)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The wake-up type plus allow-while-idle lets the alarm fire even while the device is
        // dozing.
        AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedTime, pi)

        // Formats the end time in the default locale's short time style.
        val timeStr = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(stopTime))
        val notification: Notification =
            NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL")
                .setContentTitle(context.getString(R.string.sleep_timer_notification_title))
                .setContentText("Stopping at $timeStr")
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setOngoing(true)
                .build()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(SLEEP_TIMER_NOTIFICATION_ID, notification)
    }

    /**
     * Stores the wall-clock end time (read back by restore and cleared by cancelSleepTimer and the
     * finished receiver), then schedules the stop.
     */
    fun startSleepTimer(context: Context, sharedPreferences: SharedPreferences, duration: Long) {
        val stopTime = System.currentTimeMillis() + duration
        sharedPreferences.edit().putLong(context.getString(R.string.U0), stopTime).apply()
        scheduleSleepTimer(context, sharedPreferences, stopTime)
    }

    /**
     * Schedules again the timer whose end time is stored.
     */
    fun restore(context: Context, sharedPreferences: SharedPreferences) {
        // The alarm is set again a full minutes-preference interval from now, while the
        // notification shows the stored end time.
        val stopTime = sharedPreferences.getLong(context.getString(R.string.U0), 0L)
        scheduleSleepTimer(context, sharedPreferences, stopTime)
    }
}
