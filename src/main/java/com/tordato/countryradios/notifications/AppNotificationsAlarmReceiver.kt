/*
 * Handles the suggestions alarm broadcast by loading widget suggestions in the background and,
 * when they allow it, posting the recent content notification. onReceive keeps the broadcast alive
 * with goAsync, and runSuggestionsJob runs in its own coroutine scope. That job builds a fresh
 * WidgetSuggestions from new repositories, loads the items on Dispatchers.Default and then
 * publishes them on the main thread. Every error is sent to Crashlytics rather than rethrown. The
 * pending result is finished in a finally block, so the broadcast is released on both success and
 * failure.
 */
package com.tordato.countryradios.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase2
import com.garlano.ituner.usecases.playables.suggestions.SuggestionPositions
import com.garlano.ituner.usecases.playables.suggestions.WidgetSuggestions
import com.tordato.countryradios.notifications.recentcontent.RecentContentNotifier
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Alarm Receiver responsible for showing radio suggestions notification with one
 * of device alarms.
 *
 * See RecentContentAlarms
 */
class AppNotificationsAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        val intentAction: String? = intent.action
        // Any action other than ACTION_SHOW_SUGGESTIONS is ignored.
        if (intentAction != null) {
            when (intentAction) {
                ACTION_SHOW_SUGGESTIONS -> {
                    Timber.i("Received action: $intentAction")
                    // goAsync lets the broadcast outlive onReceive; runSuggestionsJob must call
                    // finish on the result it is given.
                    runSuggestionsJob(goAsync())
                }
            }
        }
    }

    private fun runSuggestionsJob(pendingResult: PendingResult) {
        // Each broadcast gets its own scope with a SupervisorJob, which is cancelled once the job
        // ends.
        val jobScope = CoroutineScope(SupervisorJob())
        jobScope.launch(Dispatchers.Default) {
            try {
                createSuggestionsUseCase()
                    .loadWidgetItems()
                    .also { suggestions ->
                        if (suggestions.scheduleDelaySeconds >= 0) {
                            // The notification is posted on the main thread; loading stays on
                            // Dispatchers.Default.
                            withContext(Dispatchers.Main) {
                                publishSuggestions(suggestions)
                            }
                        }
                    }
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                pendingResult.finish()
                jobScope.cancel("Reached finally block in AppNotificationsAlarmReceiver")
            }
        }
    }

    /**
     * A new set of repositories is built for each broadcast. Both providers share one
     * CountryContentRepository.
     */
    private fun createSuggestionsUseCase(): WidgetSuggestions {
        val dependencies = AppApplication.getInstance()
        val homeTabsRepository = dependencies.homeTabsRepository
        val catalogRepository = CountryContentRepository(GetLocationUseCase.DEFAULT)
        return WidgetSuggestions(
            userContentRepository = UserDataRepository(),
            getRemoteTopStations = PlayablesUseCase2(
                homeTabsRepository = homeTabsRepository,
                contentRepository = catalogRepository
            ),
            getRecommendedItems = PlayablesUseCase(
                homeTabsRepository = homeTabsRepository,
                contentRepository = catalogRepository
            ),
        )
    }

    /**
     * If any of the four positions is null, !! throws, and the notification is not shown. The
     * catch below reports that failure to Crashlytics.
     */
    private fun publishSuggestions(suggestions: SuggestionPositions) {
        try {
            RecentContentNotifier.showNotification(
                AppApplication.getInstance(),
                "com.tordato.radios.gb",
                suggestions.position1!!,
                suggestions.position2!!,
                suggestions.position3!!,
                suggestions.position4!!,
            )
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object {
        private const val ACTION_SHOW_SUGGESTIONS = "com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS"

        /**
         * RecentContentAlarms builds its PendingIntents from this intent. Keeping the same
         * component and action lets its FLAG_NO_CREATE lookup find an alarm that is already set.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AppNotificationsAlarmReceiver::class.java).apply {
                action = ACTION_SHOW_SUGGESTIONS
            }
        }
    }

}
