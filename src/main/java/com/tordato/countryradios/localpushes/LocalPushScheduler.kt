/*
 * Keeps local notification alarms in line with a remote push spec and the app's usage counters.
 * initLocalPushes creates the notification channel, drops stored alarms whose key the spec no
 * longer lists, works out usage categories from the UsageTracker, schedules each category's
 * pushes, and then schedules the churn category. scheduleAfterOpenAlarms cancels the alarms of
 * other enabled categories and schedules again, while scheduleFirstOpenAlarm reschedules
 * everything from the tracker's total time. All paths share the scheduled-alarm table read through
 * its DAO, which is checked so that pushes already pending are not scheduled twice.
 */
package com.tordato.countryradios.localpushes

import android.app.Application
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.ituner.usagetracker.UsageTracker
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmDatabase
import com.tordato.countryradios.localpushes.spec.LocalPushCategory
import com.tordato.countryradios.localpushes.spec.LocalPushNotificationSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object LocalPushScheduler {
    /**
     * Data-class equality over these three fields lets stored rows and spec entries be compared by
     * set membership.
     */
    data class AlarmKey(
        val categoryKey: String,
        val daysAfterFirstOpen: Int,
        val offsetMinutes: Int,
    )

    /**
     * Only removes stored alarms that the spec no longer describes; it schedules nothing itself.
     */
    private suspend fun scheduleAlarms(
        application: Application,
        spec: LocalPushNotificationSpec,
    ) {
        val db = LocalPushScheduledAlarmDatabase.getInstance(application)
        val scheduledAlarms = db.scheduledAlarmDao().getAll()

        /**
         * Flattens every category's pushes into one key set; identical entries in the spec
         * collapse into a single key.
         */
        val desiredKeys = spec.categories.flatMap { (category, pushes) ->
            pushes.map { push ->
                AlarmKey(
                    categoryKey = category.key,
                    daysAfterFirstOpen = push.daysAfterFirstOpen,
                    offsetMinutes = push.offsetMinutes,
                )
            }
        }.toSet()
        for (alarm in scheduledAlarms) {
            val key = AlarmKey(
                categoryKey = alarm.categoryKey,
                daysAfterFirstOpen = alarm.daysAfterFirstOpen,
                offsetMinutes = alarm.offsetMinutes,
            )
            // For example, a stored row ("x", 3, 60) is removed when no push in category "x" has 3
            // days and offset 60.
            if (key !in desiredKeys) {
                LocalPushAlarmScheduler.removeAlarm(application, alarm)
                Timber.i("Removed unused ${alarm.categoryKey} (${alarm.daysAfterFirstOpen} days's after first open, offset ${alarm.offsetMinutes}) local notification alarms")
            }
        }
    }

    /**
     * Runs each time pushes are initialised; the channel is built with the same id on every call.
     */
    private fun createNotificationChannel(application: Application) {
        val notificationManager = NotificationManagerCompat.from(application)
        val channel = NotificationChannelCompat
            .Builder("CID_SUGGESTIONS", NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(application.getString(R.string.notification_channel_suggestions))
            .build()
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * The result always holds one zapping category, plus the podcast category when the tracker has
     * a positive last tracked time, so it has one or two entries.
     */
    private suspend fun loadPlayCategories(appUsageTracker: UsageTracker): MutableList<LocalPushCategory> =
        withContext(Dispatchers.IO) {
            val list = mutableListOf<LocalPushCategory>()

            val lastTime = appUsageTracker.lastTrackedTime
            if (lastTime > 0L) {
                list.add(LocalPushCategory.PODCAST_PLAYS_GREATER_THAN_0)
            }

            val zappingCategory = loadZappingCategories(appUsageTracker)
            list.add(zappingCategory)

            return@withContext list
        }

    suspend fun loadZappingCategories(appUsageTracker: UsageTracker): LocalPushCategory =
        withContext(Dispatchers.IO) {
            val zappingCounter = appUsageTracker.listeningTime
            // Values below 1 give PLAY_RADIO_LESS_THAN_1, values 1 through 3 give
            // ZAPPING_BETWEEN_0_AND_3, and larger values give ZAPPING_GREATER_THAN_3; for example,
            // a listeningTime of 2 gives the middle category.
            return@withContext when {
                zappingCounter < 1 -> LocalPushCategory.PLAY_RADIO_LESS_THAN_1
                zappingCounter in 0..3 -> LocalPushCategory.ZAPPING_BETWEEN_0_AND_3
                else -> LocalPushCategory.ZAPPING_GREATER_THAN_3
            }
        }

    suspend fun initLocalPushes(
        application: Application,
    ) {
        Timber.i("Initializing local pushes...")

        // The channel is created before the empty-spec check, so it exists even when
        // initialisation returns early.
        this.createNotificationChannel(application)

        val spec = CountryRadiosApplication.instance.uiRemoteConfig.localPushes
        if (spec == LocalPushNotificationSpec.EMPTY) {
            Timber.w("Local push spec is empty, skipping local pushes initialization")
            return
        }

        // Stale alarms are pruned before anything is scheduled, so rows left from an older spec
        // cannot block or duplicate new ones.
        this.scheduleAlarms(application, spec)

        val appUsageTracker = CountryRadiosApplication.instance.appUsageTracker
        val categories = this.loadPlayCategories(appUsageTracker)
        Timber.i("Scheduling alarms for: $categories")

        for (category in categories) {
            this.scheduleCategoryAlarm(
                application = application,
                spec = spec,
                category = category,
                appUsageTracker = appUsageTracker,
            )
        }

        this.scheduleDaysAfterAlarms(
            application = application,
            spec = spec,
            appUsageTracker = appUsageTracker,
        )
    }

    /**
     * Does nothing when the tracker's total time is zero or negative; otherwise it hands that
     * time, in milliseconds, to rescheduleAll as the base.
     */
    suspend fun scheduleFirstOpenAlarm(
        application: Application,
    ) {
        Timber.i("Scheduling first open alarm...")
        val appUsageTracker = CountryRadiosApplication.instance.appUsageTracker

        val timeUntilTriggerMillis = withContext(Dispatchers.IO) {
            // Converts seconds to milliseconds; for example, a totalTime of 90 gives 90000.
            appUsageTracker.totalTime * 1000L // milliseconds
        }
        if (timeUntilTriggerMillis <= 0) return

        LocalPushAlarmScheduler.rescheduleAll(
            application = application,
            baseTime = timeUntilTriggerMillis,
        )
    }

    suspend fun scheduleAfterOpenAlarms(
        application: Application,
    ) {
        val spec = CountryRadiosApplication.instance.uiRemoteConfig.localPushes
        if (spec == LocalPushNotificationSpec.EMPTY) return

        val appUsageTracker = CountryRadiosApplication.instance.appUsageTracker
        val zappingCategory = this.loadZappingCategories(appUsageTracker)

        val dao = LocalPushScheduledAlarmDatabase.getInstance(application).scheduledAlarmDao()
        // Cancel the pending alarms of every other enabled category
        for (category in LocalPushCategory.all) {
            // An enabled podcast category is cancelled here too, and it is scheduled again below
            // when the tracker reports a positive last tracked time.
            if (category.isEnabled && category != zappingCategory) {
                val deleted = dao.hasAnyForCategoryKey(category.key)
                // The system alarms are cancelled (and their rows deleted) only when stored rows exist.
                if (deleted) {
                    LocalPushAlarmScheduler.cancelAll(
                        application = application,
                        category = category,
                    )
                    Timber.i("Canceled ${category.key} alarms")
                }
            }
        }

        // Scheduling runs after the cancel loop, so the categories that are still current get
        // their alarms back, while pushes of the zapping category that are still pending are kept.
        val categories = this.loadPlayCategories(appUsageTracker)
        for (category in categories) {
            this.scheduleCategoryAlarm(
                application = application,
                spec = spec,
                category = category,
                appUsageTracker = appUsageTracker,
            )
        }
    }

    /**
     * Unlike the per-category path, this one cancels every churn alarm and then schedules them all
     * again, so each call rebuilds them from the current base time.
     */
    private suspend fun scheduleDaysAfterAlarms(
        application: Application,
        spec: LocalPushNotificationSpec,
        appUsageTracker: UsageTracker,
    ) {
        val category = LocalPushCategory.CHURNED_7_DAYS_OR_MORE
        val pushes = spec.getPushesFor(category)
        if (pushes.isEmpty()) return

        // The cancel runs before the time check, so a non-positive total time leaves no churn
        // alarms at all.
        LocalPushAlarmScheduler.cancelAll(
            application = application,
            category = category,
        )

        val timeUntilTriggerMillis = withContext(Dispatchers.IO) {
            appUsageTracker.totalTime * 1000L // milliseconds
        }
        if (timeUntilTriggerMillis <= 0) return

        for (push in pushes) {
            LocalPushAlarmScheduler.scheduleAlarm(
                application = application,
                category = category,
                schedule = push,
                baseTime = timeUntilTriggerMillis,
            )
        }
    }

    private suspend fun scheduleCategoryAlarm(
        application: Application,
        spec: LocalPushNotificationSpec,
        category: LocalPushCategory,
        appUsageTracker: UsageTracker,
    ) {
        // A category with no pushes in the spec is skipped without touching its stored alarms.
        val pushes = spec.getPushesFor(category)
        if (pushes.isEmpty()) return

        val timeUntilTriggerMillis = withContext(Dispatchers.IO) {
            appUsageTracker.totalTime * 1000L // milliseconds
        }
        if (timeUntilTriggerMillis <= 0) return

        val dao = LocalPushScheduledAlarmDatabase.getInstance(application).scheduledAlarmDao()
        for (push in pushes) {
            // The lookup uses the same three fields as AlarmKey, so a push that already has a
            // stored row is left alone and repeated calls do not stack duplicate alarms.
            val hasPendingAlarm = dao
                .exists(
                    categoryKey = category.key,
                    daysAfterFirstOpen = push.daysAfterFirstOpen,
                    offsetMinutes = push.offsetMinutes,
                )
            if (hasPendingAlarm) continue

            LocalPushAlarmScheduler.scheduleAlarm(
                application = application,
                category = category,
                schedule = push,
                baseTime = timeUntilTriggerMillis,
            )
        }
    }
}
