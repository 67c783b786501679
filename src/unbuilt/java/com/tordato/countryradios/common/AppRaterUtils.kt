/*
 * Decides whether to show the app rating prompt and, if so, opens RaterActivity. The rater
 * settings are read once from the "APP_RATER" Remote Config value and kept in a lazy for the life
 * of the process. showRater reads usage counters on the IO dispatcher, checks them against the
 * settings, records the prompt session and then starts the activity on the main thread.
 */
package com.tordato.countryradios.common

import android.app.Activity
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.rater.RaterActivity
import com.tordato.countryradios.screens.rater.remote.RaterRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppRaterUtils {

    /**
     * Evaluated on the first showRater call, so later Remote Config changes are not seen until the
     * process restarts.
     */
    private val raterConfigLazy = lazy { fetchRaterConfig() }

    private fun fetchRaterConfig(): RaterRemoteConfig {
        val firebaseConfig = FirebaseRemoteConfig.getInstance()
        val value = firebaseConfig.getValue("APP_RATER")
        // Only remote or in-app default values are parsed; any other source, or JSON that fromJson
        // rejects (null), gives defaultConfig().
        return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
            RaterRemoteConfig.fromJson(value.asString()) ?: RaterRemoteConfig.defaultConfig()
        } else {
            RaterRemoteConfig.defaultConfig()
        }
    }

    private fun getRaterConfig(): RaterRemoteConfig {
        return raterConfigLazy.value
    }

    suspend fun showRater(activity: Activity): Boolean = withContext(Dispatchers.IO) {
        val appUsageTracker = CountryRadiosApplication.instance.appUsageTracker
        val sessionCount = appUsageTracker.getSessionCount()
        val lastSession = appUsageTracker.getLastPromptSession()
        val daysUsed = appUsageTracker.getDaysUsed()
        val rated = appUsageTracker.isRated()
        val dismissed = appUsageTracker.isDismissed()
        // Stops here if the caller was cancelled while the counters were being read.
        ensureActive()

        val config = getRaterConfig()
        if (!config.enabled) return@withContext false
        if (daysUsed < config.minDays) return@withContext false
        if (rated || dismissed) return@withContext false
        // Blocks a second prompt within the same session.
        if (lastSession == sessionCount) return@withContext false
        // The prompt needs more than promptInterval sessions since the last one
        if (lastSession + config.promptInterval >= sessionCount) return@withContext false

        // Stored before launching, so a later call in this session fails the check above.
        appUsageTracker.setLastPromptSession(sessionCount)
        ensureActive()

        // withContext waits for this child, so showRater returns true only after startActivity has
        // run on Main.
        launch(Dispatchers.Main) {
            activity.startActivity(RaterActivity.newIntent(activity))
        }
        true
    }
}
