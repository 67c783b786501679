/*
 * Decides whether and when to schedule the user's alarms, and tells the user when exact alarms are
 * not allowed. Scheduling reads the time, the day set and the remember flag from default shared
 * preferences and passes them to AlarmScheduler, but only when the exact-alarm check passes; that
 * check is always true below Android 12. The permission notification is posted under id 1110 and
 * opens the system exact-alarm settings screen, and refreshAlarms cancels that same id before
 * rescheduling. The startup and boot entry points use the stored remember flag and the permission
 * to choose between scheduling, the weekly fallback and the notification.
 */
package com.garlano.ituner.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.PendingIntentCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.preference.TimePreference
import com.garlano.itunerlib.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object UserAlarmUseCase {

    fun createExactAlarmIntent(packageName: String?): Intent {
        // With a package name, the package: URI targets that app on the settings screen; with
        // null, the intent carries no data URI.
        val uri = if (packageName != null) Uri.parse("package:$packageName") else null
        return Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri)
    }

    fun hasExactAlarmPermission(context: Context): Boolean {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // canScheduleExactAlarms exists only from API 31 (S), so the call needs this version
        // guard.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true // we do not have any permissions required on lower versions
        }
    }

    fun cancelAlarmNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This id must match the one used in showAlarmNotification, or the permission notification
        // is never removed.
        notificationManager.cancel(1110)
    }

    fun isAlarmAllowed(context: Context): Boolean {
        return areNotificationsEnabled(context) && hasExactAlarmPermission(context)
    }

    fun isAlarmEnabled(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val rememberCheckboxKey = context.getString(R.string.alarm_remember_checkbox_key)
        // This returns false when the key has never been written.
        return prefs.getBoolean(rememberCheckboxKey, false)
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        return notificationManagerCompat.areNotificationsEnabled()
    }


    // ================================================= //
    // ================= Main Use Case ================= //
    // ================================================= //

    fun refreshAlarms(context: Context) {
        // The notification is always cleared first, but it is only followed by scheduling when
        // permission is present; without permission nothing is scheduled and no new notification
        // is posted here.
        cancelAlarmNotification(context)
        if (hasExactAlarmPermission(context)) {
            scheduleAlarms(context)
        }
    }

    fun onApplicationCreated2(context: Context) {
        // When the remember flag is off, the weekly schedule runs whatever the permission is; the
        // notification is shown only when the flag is on and permission is missing.
        if (!isAlarmEnabled(context)) {
            AlarmScheduler.scheduleWeekly(context)
        } else if (!hasExactAlarmPermission(context)) {
            Timber.d("onApplicationCreated() don't have permissions for scheduling alarm")
            showAlarmNotification(context)
        }
    }

    fun onBootReceived2(context: Context) {
        if (hasExactAlarmPermission(context)) {
            scheduleAlarms(context)
        } else {
            Timber.d("onBootReceived() don't have permissions for scheduling alarm")
            // if alarm is active and we lost permissions we should notify the user
            if (isAlarmEnabled(context)) {
                showAlarmNotification(context)
            }
        }
    }

    fun createAlarmPendingIntent(context: Context): PendingIntent? {
        // Request code 102 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the
        // same target, and the final false requests an immutable intent; the result may be null.
        return PendingIntentCompat.getActivity(
            context,
            102,
            createExactAlarmIntent(context.packageName),
            PendingIntent.FLAG_CANCEL_CURRENT,
            false
        )
    }

    fun requestExactAlarmPermission(activity: Activity, packageName: String?) {
        // The settings action exists only from API 31, so on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.startActivity(createExactAlarmIntent(packageName))
        }
    }

    fun scheduleAlarms(context: Context) {
        // lets alarm settings in SharedPreferences
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val timeValueKey: String = context.getString(R.string.alarm_time_value_key)
        val daysValueKey: String = context.getString(R.string.alarm_days_value_key)
        val rememberCheckboxKey: String = context.getString(R.string.alarm_remember_checkbox_key)
        val timeStr = prefs.getString(timeValueKey, null)
        val daysSet = prefs.getStringSet(daysValueKey, null)
        val rememberCheckbox = prefs.getBoolean(rememberCheckboxKey, false)

        // If either preference is missing, nothing is scheduled and no error is raised.
        if (timeStr != null && daysSet != null) {
            val hours = (TimePreference.parseHour(timeStr))
            val minutes = (TimePreference.parseMinute(timeStr))
            AlarmScheduler.scheduleWeekDays(
                context,
                daysSet,
                hours,
                minutes,
                rememberCheckbox
            )
        }
    }

    fun setAnalyticsUserProperty(
        context: Context,
        analyticsManager: AnalyticsManager
    ) = GlobalScope.launch(Dispatchers.IO) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val timeValueKey = context.getString(R.string.alarm_time_value_key)
        val timeStr = prefs.getString(timeValueKey, null)
        // A missing or blank time skips reporting entirely.
        if ((timeStr != null) && timeStr.isNotBlank()) {
            val rememberCheckboxKey: String = context.getString(R.string.alarm_remember_checkbox_key)
            val rememberCheckbox: Boolean = prefs.getBoolean(rememberCheckboxKey, false)
            // The time is sent as one number: for example, a parsed hour of 7 and minute of 30
            // give 60 * 7 + 30 = 450.
            analyticsManager.setAlarmTime(
                rememberCheckbox,
                60 * TimePreference.parseHour(timeStr) + TimePreference.parseMinute(timeStr),
            )
        }
    }

    fun showAlarmNotification(context: Context) {
        val title = context.getString(R.string.alarm_permission_notification_title)
        val text = context.getString(R.string.alarm_permission_notification_text)
        val resultPendingIntent = createAlarmPendingIntent(context)
        val smallIcon = context.applicationInfo.icon
        val mBuilder =
            NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
        val buttonTitle = context.getString(R.string.alarm_permission_notification_button)
        // The action button and a tap on the body fire the same pending intent, and auto-cancel
        // removes the notification on tap.
        mBuilder.addAction(
            android.R.drawable.ic_lock_idle_alarm,
            buttonTitle,
            resultPendingIntent
        )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting again under id 1110 replaces any notification already shown with that id.
        notificationManager.notify(1110, mBuilder.build())
    }
}
