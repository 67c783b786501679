/*
 * Decides whether the user's alarm can be scheduled and either schedules it or prompts for the
 * missing permission. It checks notification, exact-alarm and (on API 34+) full-screen-intent
 * permissions. It reads time, days and enabled flag from default shared preferences and passes
 * them to AlarmScheduler. When exact alarms are disallowed but the alarm is enabled, it posts an
 * ongoing notification that opens the system exact-alarm permission screen. The start, resume and
 * reset entry points choose between scheduling and prompting. launchAlarmScheduling only reports
 * the configured time to analytics and schedules nothing.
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
import com.garlano.ituner.runSafely
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.preference.TimePreference
import com.garlano.itunerlib.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object AlarmNotificationHelper {

    /**
     * Shared by showAlarmNotification and cancelNotification so both address the same
     * notification; posting again replaces it instead of adding a second one.
     */
    private const val ALARM_NOTIFICATION_ID = 1110
    /**
     * With FLAG_CANCEL_CURRENT, reusing this request code replaces any earlier permission
     * PendingIntent rather than reusing it.
     */
    private const val EXACT_ALARM_REQUEST_CODE = 102

    /**
     * All three checks must pass; canUseAlarms is the same test without the full-screen-intent
     * requirement.
     */
    fun canFullyScheduleAlarms(context: Context): Boolean =
        areNotificationsEnabled(context) &&
            canScheduleExactAlarms(context) &&
            supportsFullScreenIntentScheduling(context)

    fun canUseAlarms(context: Context): Boolean =
        areNotificationsEnabled(context) &&
            canScheduleExactAlarms(context)

    /**
     * Returns false when the key has never been stored.
     */
    fun isAlarmPreferenceEnabled(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(context.getString(R.string.pref_key_alarm_enabled), false)

    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun canScheduleExactAlarms(context: Context): Boolean {
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Android 12 (S) introduced the runtime exact-alarm permission, so earlier versions always
        // report true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) manager.canScheduleExactAlarms() else true
    }

    fun supportsFullScreenIntentScheduling(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= 34) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .canUseFullScreenIntent()
        } else {
            true
        }

    fun cancelNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(ALARM_NOTIFICATION_ID)
    }

    /**
     * A null package name gives an intent with no data URI; otherwise "package:<name>" points the
     * settings screen at this app.
     */
    fun createExactAlarmPermissionIntent(packageName: String?): Intent {
        val uri = packageName?.let { Uri.parse("package:$it") }
        return Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri)
    }

    /**
     * The prompt notification is cleared first, and scheduling runs only when permitted; if not,
     * the prompt simply stays cleared.
     */
    fun resetAlarm(context: Context) {
        cancelNotification(context)
        if (canScheduleExactAlarms(context)) {
            scheduleAlarmFromPrefs(context)
        }
    }

    /**
     * With the alarm preference off, weekly scheduling runs and the method returns; with it on,
     * this only prompts when exact alarms are disallowed and does not schedule anything itself.
     */
    fun syncAlarmOnStart(context: Context) {
        if (!isAlarmPreferenceEnabled(context)) {
            AlarmScheduler.scheduleWeekly(context)
            return
        }

        if (!canScheduleExactAlarms(context)) {
            showAlarmNotification(context)
        }
    }

    /**
     * Schedules from preferences whenever permission exists, even if the alarm is disabled (the
     * flag travels as force); the prompt appears only for an enabled alarm.
     */
    fun syncAlarmOnResume(context: Context) {
        if (canScheduleExactAlarms(context)) {
            scheduleAlarmFromPrefs(context)
        } else {
            if (isAlarmPreferenceEnabled(context)) {
                showAlarmNotification(context)
            }
        }
    }

    /**
     * The final false asks PendingIntentCompat for an immutable PendingIntent, and it returns the
     * same exact-alarm permission screen used elsewhere.
     */
    fun createAlarmPendingIntent(context: Context) =
        PendingIntentCompat.getActivity(
            context,
            EXACT_ALARM_REQUEST_CODE,
            createExactAlarmPermissionIntent(context.packageName),
            PendingIntent.FLAG_CANCEL_CURRENT,
            false
        )

    /**
     * Does nothing below Android 12, where the exact-alarm settings action is unavailable.
     */
    fun openExactAlarmSettings(activity: Activity, packageName: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.startActivity(createExactAlarmPermissionIntent(packageName))
        }
    }

    fun openFullScreenIntentSettings(activity: Activity, packageName: String?) {
        if (Build.VERSION.SDK_INT >= 34) {
            val uri = packageName?.let { Uri.parse("package:$it") }
            activity.startActivity(Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, uri))
        }
    }

    /**
     * Nothing is scheduled unless both time and days are stored; the enabled flag does not skip
     * scheduling but is forwarded as force.
     */
    fun scheduleAlarmFromPrefs(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val hourAndMinutes = prefs.getString(context.getString(R.string.pref_key_alarm_time), null)
        val days = prefs.getStringSet(context.getString(R.string.pref_key_alarm_days), null)
        val enabled = prefs.getBoolean(context.getString(R.string.pref_key_alarm_enabled), false)

        if (hourAndMinutes != null && days != null) {
            AlarmScheduler.scheduleWeekDays(
                context = context,
                selectedWeekDays = days,
                hour = TimePreference.parseHour(hourAndMinutes),
                minute = TimePreference.parseMinute(hourAndMinutes),
                force = enabled
            )
        }
    }

    /**
     * Runs on Dispatchers.IO in GlobalScope so it is not tied to the caller's lifetime; the
     * returned Job lets the caller join or cancel it, and a null or blank time ends it without
     * reporting.
     */
    fun launchAlarmScheduling(context: Context, analyticsManager: AnalyticsManager): Job =
        GlobalScope.launch(Dispatchers.IO) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val hourAndMinutes = prefs.getString(context.getString(R.string.pref_key_alarm_time), null)
            if (hourAndMinutes.isNullOrBlank()) {
                return@launch
            }

            val enabled = prefs.getBoolean(context.getString(R.string.pref_key_alarm_enabled), false)
            runSafely {
                reportAlarmSetting(hourAndMinutes, analyticsManager, enabled)
            }
        }

    // Reports the alarm time as minutes since midnight.
    private fun reportAlarmSetting(hourAndMinutes: String, analyticsManager: AnalyticsManager, enabled: Boolean) {
        val hour = TimePreference.parseHour(hourAndMinutes)
        val minutes = TimePreference.parseMinute(hourAndMinutes)
        // For example, parsed hour 7 and minute 30 gives 7 * 60 + 30 = 450.
        analyticsManager.setAlarmTime(enabled, hour * 60 + minutes)
    }

    /**
     * Ongoing, so the user cannot swipe it away; both the tap and the action button use the same
     * PendingIntent into exact-alarm settings, and the small icon is the app's own icon.
     */
    fun showAlarmNotification(context: Context) {
        val title = context.getString(R.string.alarm_permission_title)
        val msg = context.getString(R.string.alarm_permission_message)
        val pi = createAlarmPendingIntent(context)
        val icon = context.applicationInfo.icon
        val builder = NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL")
            .setContentTitle(title)
            .setContentText(msg)
            .setSmallIcon(icon)
            .setOngoing(true)
            .setContentIntent(pi)
            .addAction(android.R.drawable.ic_lock_idle_alarm, context.getString(R.string.alarm_permission_action), pi)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(ALARM_NOTIFICATION_ID, builder.build())
    }

}
