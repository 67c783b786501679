/*
 * Handles broadcasts that show a scheduled local push, log a dismissal, or restore alarms after a
 * reboot. A show intent from createShowIntent carries a category key, a day count and a minute
 * offset. handleShow deletes the matching stored alarm row, checks the user still fits the
 * category, picks a random push from the matching remote-config rule, fills its placeholders,
 * posts it and logs SHOWED. Show and reboot work runs on the IO dispatcher under goAsync, and each
 * path finishes the pending result and cancels its own scope in finally, even on error.
 */
package com.tordato.countryradios.localpushes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmDatabase
import com.tordato.countryradios.localpushes.spec.LocalPushCategory
import com.tordato.countryradios.localpushes.spec.PlaceholderToken
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LocalPushNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent stops here, and an action not listed below falls through the
        // when and does nothing.
        if (context == null || intent == null) return
        when (intent.action) {
            "com.tordato.localpushes.ACTION_SHOW_LOCAL_PUSH" -> {
                handleShow(context, intent)
            }
            "com.tordato.localpushes.ACTION_DISMISS_LOCAL_PUSH" -> {
                handleDismiss(context, intent)
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                // Re-schedule alarms after reboot
                rescheduleAlarms(context)
            }
        }
    }

    fun handleShow(context: Context, intent: Intent) {
        val categoryKey = intent.getStringExtra("com.tordato.localpushes.EXTRA_CATEGORY_KEY") ?: return
        // A missing day extra reads as -1 and a missing offset as 0. Both values pick the alarm
        // row and the rule, so a rule only matches when its own values are equal.
        val daysAfterFirstOpen = intent.getIntExtra("com.tordato.localpushes.EXTRA_DAYS_AFTER_FIRST_OPEN", -1)
        val offsetMinutes = intent.getIntExtra("com.tordato.localpushes.EXTRA_OFFSET_MINUTES", 0)
        val category = LocalPushCategory.fromKey(categoryKey) ?: return

        // goAsync lets the coroutine outlive onReceive. pendingResult must be finished exactly
        // once, and the finally block below does this.
        val pendingResult = goAsync()
        val scope = CoroutineScope(SupervisorJob())
        scope.launch(Dispatchers.IO) {
            try {
                val db = LocalPushScheduledAlarmDatabase.getInstance(context)
                val alarmDao = db.scheduledAlarmDao()
                // The row is deleted before any guard runs, so it is gone even when the push is
                // skipped below.
                alarmDao.deleteByKey(categoryKey, daysAfterFirstOpen, offsetMinutes)

                // Guards: DB must exist, still eligible
                if (!DatabaseManager.databaseExists(context)) return@launch
                val app = AppApplication.getInstance()
                if (!isCategoryEligible(category, app.appUsageTrackerModule)) return@launch

                // Pick the rule matching this schedule and a random push from it
                val countryRadiosApp = CountryRadiosApplication.getInstance()
                val spec = countryRadiosApp.uiRemoteConfig.localPushes
                val rules = spec.getPushesFor(category)
                // Takes the first rule whose day count and offset both match. If no rule matches,
                // nothing is shown.
                val rule = rules.firstOrNull { it.daysAfterFirstOpen == daysAfterFirstOpen && it.offsetMinutes == offsetMinutes }
                    ?: return@launch
                // Picks a push uniformly at random. An empty pushes list makes random() throw, and
                // the catch block records that.
                val push = rule.pushes[rule.pushes.indices.random()]

                val tokens = push.titleTokens + push.contentTokens
                val copy = LocalPushContentResolver.resolveNamesForTriggers(tokens.filterNotNull())
                // Every distinct token must have a resolved value. For example, tokens [A, B] with
                // resolved keys {A} leave [B], so the push is dropped rather than shown with a
                // placeholder left in.
                val unresolved = tokens.distinct() - copy.keys
                if (unresolved.isNotEmpty()) {
                    // Skip the push when some tokens could not be resolved
                    return@launch
                }
                val finalTitle = push.formatTitle(copy)
                val finalContent = push.formatContent(copy)

                // The tap target comes from the push's explicit playable token, or else from its
                // single distinct placeholder. Without either, contentUri is null.
                val chosenPlayable = chooseSpec(push.playable, tokens.filterNotNull())
                val deeplinkUri = chosenPlayable?.let { LocalPushContentResolver.resolveIdForTrigger(it) }
                LocalPushNotifier.showNotification(
                    application = app,
                    category = category,
                    title = finalTitle,
                    content = finalContent,
                    contentUri = deeplinkUri,
                    days = daysAfterFirstOpen,
                    offset = offsetMinutes,
                    rawTitle = push.title,
                )

                // The same days/offset label is used in the SHOWED event and in the notification
                // itself.
                val scheduleLabel = LocalPushNotifier.buildDaysOffsetKey(daysAfterFirstOpen, offsetMinutes)
                app.analyticsManager.logEvent(AnalyticsEvent.LocalPush(categoryKey, scheduleLabel, push.title, "SHOWED"))
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                pendingResult.finish()
                scope.cancel()
            }
        }
    }

    fun handleDismiss(context: Context, intent: Intent) {
        // Reads different extra keys from the show intent. All three must be present, or nothing
        // is logged.
        val category = intent.getStringExtra("local_push_category") ?: return
        val scheduleLabel = intent.getStringExtra("local_push_schedule") ?: return
        val rawTitle = intent.getStringExtra("local_push_raw_title") ?: return
        try {
            val app = AppApplication.getInstance()
            app.analyticsManager.logEvent(AnalyticsEvent.LocalPush(category, scheduleLabel, rawTitle, "DISMISSED"))
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    // Re-schedule after reboot
    fun rescheduleAlarms(context: Context) {
        val pendingResult = goAsync()
        val scope = CoroutineScope(SupervisorJob())
        scope.launch(Dispatchers.IO) {
            try {
                // Without the main database nothing is rescheduled, matching the same guard in
                // handleShow.
                if (!DatabaseManager.databaseExists(context)) return@launch
                val app = CountryRadiosApplication.getInstance()
                LocalPushScheduler.scheduleFirstOpenAlarm(app)
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                pendingResult.finish()
                scope.cancel()
            }
        }
    }

    /**
     * An explicit token always wins. Otherwise the target is inferred only when the tokens hold
     * exactly one distinct value: [A, A] gives A, while [A, B] or [] gives null.
     */
    private fun chooseSpec(playableToken: String?, allMacros: List<PlaceholderToken>): PlaceholderToken? {
        if (playableToken != null) {
            return PlaceholderToken.parseToken(playableToken)
        }
        val distinctMacros = allMacros.distinct()
        return if (distinctMacros.size == 1) distinctMacros.single() else null
    }

    private suspend fun isCategoryEligible(
        category: LocalPushCategory,
        appUsageTracker: UsageTracker,
    ): Boolean = when (category) {
        LocalPushCategory.CHURNED_7_DAYS_OR_MORE -> {
            val nowSeconds = System.currentTimeMillis() / 1000
            // Treats playTime as epoch seconds and divides as integers. A gap of 604799 s gives 6
            // days and is not eligible, while 604800 s gives 7 and is.
            val daysSinceLastPlay = (nowSeconds - appUsageTracker.playTime) / 86400
            daysSinceLastPlay >= 7
        }
        // Any category not named here is eligible only when the zapping category computed by the
        // scheduler equals it.
        LocalPushCategory.PODCAST_PLAYS_GREATER_THAN_0 -> appUsageTracker.lastTrackedTime > 0L
        else -> LocalPushScheduler.loadZappingCategories(appUsageTracker) == category
    }

    companion object {
        fun createShowIntent(
            context: Context,
            categoryKey: String,
            daysAfterFirstOpen: Int,
            offsetMinutes: Int,
        ): Intent {
            return Intent(context, LocalPushNotificationReceiver::class.java).apply {
                // The action and extra keys must stay the same as the strings read in onReceive
                // and handleShow, or the alarm fires and does nothing.
                action = "com.tordato.localpushes.ACTION_SHOW_LOCAL_PUSH"
                putExtra("com.tordato.localpushes.EXTRA_CATEGORY_KEY", categoryKey)
                putExtra("com.tordato.localpushes.EXTRA_DAYS_AFTER_FIRST_OPEN", daysAfterFirstOpen)
                putExtra("com.tordato.localpushes.EXTRA_OFFSET_MINUTES", offsetMinutes)
            }
        }
    }
}
