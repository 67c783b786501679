/*
 * Receives a scheduled broadcast and, if its action matches the one createIntent sets, builds
 * notification suggestions off the main thread and posts one notification. goAsync keeps the
 * broadcast alive while a coroutine on Dispatchers.IO runs the suggestions use case, then switches
 * to Main to post and records any failure to Crashlytics. The finally block finishes the pending
 * result and cancels the receiver's own scope, so every run ends with both.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.LocalRepository
import com.garlano.ituner.usecases.location.LocationManager2
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.usecases.playables.suggestions.GetNotificationSuggestionsUseCase
import com.garlano.ituner.usecases.playables.suggestions.SuggestionResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentContentAlarmReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Callers build the alarm intent here so its action matches the check in onReceive; a
         * broadcast with any other action is ignored.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, RecentContentAlarmReceiver::class.java).apply {
                action = "com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS"
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        if (intent.action != "com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS") return


        // goAsync must be called before onReceive returns; its PendingResult is finished in the
        // finally block of startJob.
        val pendingResult = goAsync()
        startJob(pendingResult)
    }

    private fun startJob(pendingResult: PendingResult) {
        // Each broadcast gets a fresh scope that is tied to no lifecycle; it is cancelled once the
        // work ends.
        val job = SupervisorJob()
        val scope = CoroutineScope(job)

        scope.launch(context = Dispatchers.IO) {
            try {
                val result = buildSuggestionsUseCase().execute()

                // A negative suggestionIndex means there is no suggestion, and nothing is posted.
                if(result.suggestionIndex >= 0) {
                    withContext(context = Dispatchers.Main) {
                        postNotification(result)
                    }
                }
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                pendingResult.finish()
                scope.cancel("Reached finally block in AlarmReceiver")
            }
        }
    }

    private fun buildSuggestionsUseCase(): GetNotificationSuggestionsUseCase {
        val context = MyApplication.instanceHolder.getInstance()
        val homeTabsRepository = context.getHomeTabsRepository()
        // New repositories are created for each broadcast; this single ContentRepository and the
        // application's home tabs repository are shared by both use cases.
        val contentRepository = ContentRepository(LocationManager2)

        return GetNotificationSuggestionsUseCase(
            localRepository = LocalRepository(),
            getRemoteTopStationsUseCase = GetRemoteTopStationsUseCase(
                homeTabsRepository,
                contentRepository
            ),
            getRecommendedItemsUseCase = GetRecommendedItemsUseCase(
                homeTabsRepository,
                contentRepository
            )
        )
    }

    private fun postNotification(suggestions: SuggestionResult) {
        runCatching {
            RecentContentNotifier.showNotification(
                MyApplication.instanceHolder.getInstance(),
                "com.tordato.radios.gb",
                suggestions.title,
                suggestions.message,
                suggestions.playables,
                suggestions.imageUrl
            )
        }.onFailure { t ->
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }
}
