/*
 * Schedules the single alarm that triggers AppNotificationsAlarmReceiver to show suggestions.
 * scheduleAlarm reads the delay from the widget config and cancels any alarm already set. It then
 * sets a new elapsed-realtime wake-up alarm, unless the delay is negative. Both PendingIntent
 * builders use the same request code and intent, so they refer to the same alarm.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import com.garlano.ituner.usecases.playables.suggestions.WidgetSuggestions
import com.tordato.countryradios.notifications.AppNotificationsAlarmReceiver
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * Controls when [RecentContentNotifier] will show suggestions.
 */
object RecentContentAlarms {

    /**
     * FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent before a new one is created.
     */
    fun createAlarmIntent(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(
            /* context = */ context,
            /* requestCode = */ 1143,
            /* intent = */ AppNotificationsAlarmReceiver.createIntent(context),
            /* flags = */ PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * FLAG_NO_CREATE returns null when no matching alarm intent exists, so the cancel step is then
     * skipped.
     */
    fun getExistingAlarmIntent(context: Context): PendingIntent? {
        return PendingIntent.getBroadcast(
            /* context = */ context,
            /* requestCode = */ 1143,
            /* intent = */ AppNotificationsAlarmReceiver.createIntent(context),
            /* flags = */ PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun scheduleAlarm(application: Application) {
        try {
            val delaySeconds = WidgetSuggestions.fetchWidgetConfig().scheduleDelaySeconds

            val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The old alarm is cancelled before the delay is checked. A negative delay therefore
            // leaves no alarm set.
            getExistingAlarmIntent(application)?.let(alarmManager::cancel)

            if (delaySeconds < 0) {
                return
            }

            // For example, a delay of 3600 seconds gives elapsedRealtime() plus 3,600,000 ms.
            // toLong is applied before multiplying, so large delays cannot overflow Int.
            val atTime = SystemClock.elapsedRealtime() + (delaySeconds.toLong() * 1000)
            val at = System.currentTimeMillis()

            Timber.i("Scheduled alarm at $atTime, requested delay $delaySeconds seconds (${(atTime - at) / 1000f})")
            // ELAPSED_REALTIME_WAKEUP wakes the device at the target time, and
            // setAndAllowWhileIdle lets the alarm fire during idle mode.
            AlarmManagerCompat.setAndAllowWhileIdle(
                /* manager = */ alarmManager,
                /* type = */ AlarmManager.ELAPSED_REALTIME_WAKEUP,
                /* triggerAtMillis = */ atTime,
                /* operation = */ createAlarmIntent(application)
            )
        } catch (e: Throwable) {
            // Failures, including errors from fetching the config, are reported to Crashlytics. In
            // that case no new alarm is scheduled.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
