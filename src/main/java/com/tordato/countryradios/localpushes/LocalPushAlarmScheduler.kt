/*
 * Schedules, re-arms and cancels local push alarms for notification categories, keeping a database
 * record for each alarm next to the system alarm. The trigger moment is baseTime plus whole days
 * plus minutes, in wall-clock milliseconds. Each moment is turned into a delay on the
 * elapsed-realtime clock before it reaches AlarmManager. A request code stored with each record
 * lets rescheduleAll, cancelAll and removeAlarm rebuild the matching PendingIntent. Every public
 * suspend method catches all Throwables and reports them to Crashlytics instead of rethrowing.
 */
package com.tordato.countryradios.localpushes

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.os.SystemClock
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmDatabase
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmEntity
import com.tordato.countryradios.localpushes.spec.LocalPushCategory
import com.tordato.countryradios.localpushes.spec.LocalPushNotificationSchedule
import com.google.firebase.crashlytics.FirebaseCrashlytics

object LocalPushAlarmScheduler {

    /**
     * Schedule a push for the given category and schedule, measured from baseTime.
     * The AlarmManager fires at baseTime + daysAfter + offset.
     */
    suspend fun scheduleAlarm(
        application: Application,
        category: LocalPushCategory,
        schedule: LocalPushNotificationSchedule,
        baseTime: Long
    ) {
        try {
            // For example, daysAfterFirstOpen 1 and offsetMinutes 90 give 86,400,000 + 5,400,000 =
            // 91,800,000 ms after baseTime.
            val triggerTime = baseTime +
                (schedule.daysAfterFirstOpen * 24L * 60L * 60L * 1000L) +
                (schedule.offsetMinutes * 60L * 1000L)
            val now = System.currentTimeMillis()
            // A trigger already in the past stores nothing and sets no alarm.
            if (triggerTime - now < 0) return

            // The same inputs always give the same code, so a repeat call targets the same
            // PendingIntent slot.
            val code = requestCode(category.id, schedule.daysAfterFirstOpen, schedule.offsetMinutes)
            val db = LocalPushScheduledAlarmDatabase.getInstance(application)
            // The record is written before the alarm is set, so rescheduleAll and cancelAll can
            // later find it through getAll and findByKey.
            db.scheduledAlarmDao().insert(
                LocalPushScheduledAlarmEntity(
                    categoryKey = category.key,
                    daysAfterFirstOpen = schedule.daysAfterFirstOpen,
                    offsetMinutes = schedule.offsetMinutes,
                    requestCode = code
                )
            )

            // The wall-clock target is passed as a relative delay because setAlarm measures from
            // SystemClock.elapsedRealtime.
            setAlarm(application, category.key, schedule.daysAfterFirstOpen,
                schedule.offsetMinutes, code, triggerTime - now)
        } catch (e: Throwable) {
            // Failures from the database or AlarmManager end here, so the caller gets no exception
            // and no result.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Re-schedule all stored alarms relative to baseTime.
     * Alarms whose trigger time has already passed get no new alarm.
     */
    suspend fun rescheduleAll(application: Application, baseTime: Long) {
        try {
            // Returns early through the catch block if the database or DAO call throws; alarms
            // already set in this loop stay set.
            val dao = LocalPushScheduledAlarmDatabase.getInstance(application).scheduledAlarmDao()
            val alarms = dao.getAll()

            for (alarm in alarms) {
                val triggerTime = baseTime +
                    (alarm.daysAfterFirstOpen * 24L * 60L * 60L * 1000L) +
                    (alarm.offsetMinutes * 60L * 1000L)
                // Uses the current time for each record, so a long loop sees a slightly later now
                // for later entries.
                val delay = triggerTime - System.currentTimeMillis()

                // A delay of exactly zero counts as due here and removes the record without any
                // notification being shown.
                if (delay <= 0) {
                    // Already due: hand it to the DAO instead of setting an alarm
                    dao.deleteByKey(
                        alarm.categoryKey, alarm.daysAfterFirstOpen, alarm.offsetMinutes)
                } else {
                    // Reusing the stored request code gives the same PendingIntent that
                    // scheduleAlarm created, so the alarm is replaced, not duplicated.
                    setAlarm(application, alarm.categoryKey, alarm.daysAfterFirstOpen,
                        alarm.offsetMinutes, alarm.requestCode, delay)
                }
            }
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    suspend fun cancelAll(application: Application, category: LocalPushCategory) {
        try {
            val dao = LocalPushScheduledAlarmDatabase.getInstance(application).scheduledAlarmDao()
            val alarms = dao.findByKey(category.key)
            val am = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Each system alarm is cancelled first, then all records for the category are deleted
            // in one call.
            for (alarm in alarms) {
                cancelAlarm(application, am, alarm.categoryKey, alarm.daysAfterFirstOpen,
                    alarm.offsetMinutes, alarm.requestCode)
            }

            dao.deleteAllByCategoryKey(category.key)
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /** Cancel a specific alarm and update its stored entry. */
    suspend fun removeAlarm(application: Application, alarm: LocalPushScheduledAlarmEntity) {
        try {
            // Cancels the system alarm before deleting the record, so a failed cancel leaves the
            // record in place for a later attempt.
            val am = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            cancelAlarm(application, am, alarm.categoryKey, alarm.daysAfterFirstOpen,
                alarm.offsetMinutes, alarm.requestCode)

            val db = LocalPushScheduledAlarmDatabase.getInstance(application)
            db.scheduledAlarmDao().deleteByKey(alarm.categoryKey, alarm.daysAfterFirstOpen,
                alarm.offsetMinutes)
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    fun setAlarm(
        context: Application,
        categoryKey: String,
        daysAfter: Int,
        offsetMinutes: Int,
        requestCode: Int,
        delayMs: Long
    ) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this request code and a
        // matching intent, so extras from an older schedule are not reused.
        val pi = PendingIntent.getBroadcast(
            context,
            requestCode,
            LocalPushNotificationReceiver.createShowIntent(context, categoryKey, daysAfter, offsetMinutes),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // ELAPSED_REALTIME_WAKEUP counts from boot and can wake the device, and
        // setAndAllowWhileIdle lets the alarm fire during Doze, though its timing may be inexact.
        am.setAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + delayMs,
            pi
        )
    }

    fun cancelAlarm(
        context: Application,
        am: AlarmManager,
        categoryKey: String,
        daysAfter: Int,
        offsetMinutes: Int,
        requestCode: Int
    ) {
        // FLAG_NO_CREATE gives null when no matching PendingIntent exists, meaning no alarm is
        // pending; the intent must be built exactly as in setAlarm to match.
        val pi = PendingIntent.getBroadcast(
            context,
            requestCode,
            LocalPushNotificationReceiver.createShowIntent(context, categoryKey, daysAfter, offsetMinutes),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        am.cancel(pi)
        pi.cancel() // immediately purge the intent
    }

    /** Deterministic request code from the inputs. */
    fun requestCode(categoryId: Int, daysAfter: Int, offsetMinutes: Int): Int {
        // Example: categoryId 3, daysAfter 2, offsetMinutes 30 give 30000 + 24576 + 200 + 30 =
        // 54806.
        return categoryId * 10000 + 24576 + daysAfter * 100 + (offsetMinutes.hashCode().and(0x7FFF_FFFF) % 100)
    }
}
