/*
 * Refreshes the app's data from the content API in a background WorkManager job that can be queued
 * from anywhere through enqueueSync. doWork starts two coroutines in parallel. One sends a sync
 * request. The other rebuilds the local database from a stored response, but only when throttling
 * rules stored as settings allow it. A failure that escapes either branch makes WorkManager retry
 * the job later.
 */
package com.garlano.ituner.workers

import android.content.Context
import android.text.format.DateUtils
import androidx.core.os.ConfigurationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.garlano.coreprovider.android.LocaleNormalizer
import com.garlano.ituner.application.AppState
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.AppApplication
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import timber.log.Timber

class APISyncWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext,workerParams) {

    companion object {
        /**
         * The unique name with KEEP means a call made while this work is still queued or running
         * is dropped. The job runs only with a network connection, and it runs as normal work when
         * the expedited quota is used up.
         */
        fun enqueueSync(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(APISyncWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setConstraints(constraints)
                .build()

            WorkManager
                .getInstance(context)
                .enqueueUniqueWork(
                    "APISyncWorker",
                    ExistingWorkPolicy.KEEP,
                    workRequest
                )
        }
    }

    /**
     * Both children run inside coroutineScope, so if one throws, the other is cancelled and the
     * exception reaches the catch below.
     */
    override suspend fun doWork(): Result {
        return try {
            coroutineScope {
                Timber.d("Starting API sync work")
                val uiJob = launch {
                    Timber.d("Launching update")
                    runUpdate()
                }
                val syncJob = launch {
                    Timber.d("Launching sync request")
                    launchSync()
                }

                uiJob.join()
                syncJob.join()

                Timber.d("Work request for sync is run")
                Result.success()
            }
        } catch (e: Exception) {
            Timber.e(e, "API sync work failed")
            // Cancellations and timeouts are expected and not reported
            if (e !is CancellationException && e !is SocketTimeoutException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // Every caught exception, reported or not, asks WorkManager to retry.
            Result.retry()
        }
    }

    private fun launchSync() {
        sendSyncRequest()
    }

    private suspend fun runUpdate() {
        updateDatabase()
    }

    /**
     * This is not a suspend function, so the request runs in full inside its launch block, and any
     * exception it throws fails the whole work.
     */
    private fun sendSyncRequest() = with(AppApplication.getInstance()) {
        ApiClient2.sync(
            getDatabase(),
            AppState.appCodename,
            getVersionName(),
            // The device token the content API gave at registration is kept under this name.
            CountryPreferences.language,
            ""
        )
    }

    private suspend fun updateDatabase() {
        try {
            // Timestamps here are in seconds, so the stored settings are compared in seconds too.
            val start = System.currentTimeMillis() / 1000
            val dbSession = AppApplication.getInstance().getDatabase()

            val serverTimestamp = Setting.getLongSetting(dbSession, "setting_key.server_timestamp", 0)
            val lastRequestedTimestamp = Setting.getLongSetting(dbSession, "setting_key.network_requests.last_requested", 0)
            val lastReceivedTimestamp = Setting.getLongSetting(dbSession, "setting_key.network_requests.last_received", 0)
            // The default interval is 8 hours, or 28800 seconds.
            val timeInterval = Setting.getLongSetting(dbSession, "setting_key.network_requests.updated_data.time_interval", DateUtils.HOUR_IN_MILLIS / 1000 * 8)

            val currentLocale = applicationContext.resources.configuration.let {
                // Only the first configured locale is used, normalized before it is compared with
                // the stored value.
                ConfigurationCompat.getLocales(it).get(0)!!.let { locale ->
                    LocaleNormalizer.normalizeLocale(locale)
                }
            }

            val currentLocaleStored: String? = Setting.getStringSetting(dbSession, "setting_key.current_locale", null)
            // A missing stored locale counts as a change, so the first run always skips both
            // throttling checks.
            val localeHasChanged = currentLocaleStored == null || currentLocaleStored != currentLocale

            // For example, start 1000 and last request 950 differ by 50 seconds, which is under
            // 120, so nothing is done.
            if (!localeHasChanged && abs(start - lastRequestedTimestamp!!) < 60 * 2) {
                Timber.d("Last request was made less than 2 minutes ago")
                return
            }

            if (!localeHasChanged) {
                // With the default interval, a last receive 3 hours ago (10800 seconds) is under
                // 28800, so the refresh is skipped.
                if (abs(start - lastReceivedTimestamp!!) < timeInterval) {
                    Timber.d(
                            "Last data refresh was done before at " + lastReceivedTimestamp + " (" +
                                    (timeInterval / 3600) + " hours interval)"
                    )
                    return
                }
            }

            // The wait is cancellable, so a cancelled job stops here before touching the database.
            delay(10000L)

            try {
                ApiClient2.storeResponse(dbSession, serverTimestamp!!, AppState.appCodename, AppApplication.getInstance().getVersionName(), currentLocale)
                // Other components learn of the refresh only through this broadcast, which is sent
                // only when storeResponse returns without throwing.
                BroadcastHelper.sendBroadcastSafely(applicationContext, "com.garlano.mytuner.events.FINISH_UPDATE_DB")
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        } catch (e: Throwable) {
            // Errors are printed and not rethrown, so this branch does not itself cause doWork to
            // retry.
            e.printStackTrace()
        }
    }

}
