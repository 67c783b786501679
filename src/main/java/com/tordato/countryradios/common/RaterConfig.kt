/*
 * Decides whether to show the rating screen, using usage counters checked against thresholds from
 * Firebase Remote Config. The thresholds are parsed once and cached for the life of the process.
 */
package com.tordato.countryradios.common

import android.app.Activity
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.rater.RaterActivity
import com.tordato.countryradios.screens.rater.remote.AppRaterParams
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RaterConfig {
    /**
     * Kotlin lazy runs loadRater only on the first read of rater, so later Remote Config updates
     * are not seen.
     */
    private val raterLazy = lazy { loadRater() }
    private val rater: AppRaterParams get() = raterLazy.value

    // load Rater data from Remote Config
    fun loadRater(): AppRaterParams {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val defaultJson = remoteConfig.getValue("APP_RATER")
        // Values from any source other than default or remote fall back to DEFAULT without being
        // parsed.
        val jsonStr = if (defaultJson.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
            || defaultJson.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
        ) {
            defaultJson.asString()
        } else {
            return AppRaterParams.DEFAULT
        }
        // A null from fromJson also falls back to DEFAULT.
        return AppRaterParams.fromJson(jsonStr) ?: AppRaterParams.DEFAULT
    }

    suspend fun startRaterActivity(activity: Activity): Boolean {
        return withContext(Dispatchers.IO) {
            val usageTracker = CountryRadiosApplication.instance.appUsageTracker
            val zappingCount = usageTracker.zappingCount
            val playCount = usageTracker.playCount
            val skipCount = usageTracker.skipCount
            val hasRated = usageTracker.hasTrackedUsage
            val isTracking = usageTracker.isTracking
            // Throws CancellationException if the caller was cancelled while the counters were
            // being read.
            ensureActive()
            if (rater.enabled && skipCount >= rater.zappingCount
                && !hasRated
                && !isTracking
                && playCount != zappingCount
                && playCount + rater.minimumSessions + 1 <= zappingCount) {

                // Writes zappingCount to sessionState before the activity is launched.
                usageTracker.sessionState = zappingCount
                ensureActive()
                // withContext waits for this child coroutine, so the function returns only after
                // startActivity has been called on the main thread.
                launch(Dispatchers.Main) {
                    activity.startActivity(RaterActivity.createIntent(activity))
                }
                true
            } else {
                false
            }
        }
    }
}
