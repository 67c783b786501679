/*
 * Runs the app's startup splash sequence and tells the view when it may leave. runSplash opens a
 * main-thread scope and starts three background jobs in parallel: one resets the database and
 * checks the stored country, one fetches and activates remote config and then reloads the ads
 * config, and one registers the device when no language is stored. Once all three have joined, it
 * compares the elapsed time with the splash timeout and either finishes at once or waits out the
 * rest. The finished flag makes later runSplash calls skip the work, and cancelRequests stops
 * anything still pending.
 */
package com.tordato.countryradios.screens.splash

import com.garlano.ituner.AppApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.AppState
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.tordato.countryradios.R
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel

class SplashPresenter(
    private val view: SplashView,
    private val application: AppApplication,
    private val contentAdsRemoteConfig: RemoteConfigManager,
) {
    interface SplashView {
        fun onSplashFinished()
    }

    /**
     * Set only just before onSplashFinished; if the scope is cancelled first it stays false, so
     * the next runSplash runs the whole sequence again.
     */
    private var finished = false
    private var scope: CoroutineScope? = null

    fun cancelRequests() {
        // Cancelling the scope also cancels the parent coroutine and its three child jobs, so
        // onSplashFinished is not called.
        scope?.cancel("cancelRequests() executed")
        scope = null
    }

    private fun getSplashTimeoutMillis(): Long {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val value = remoteConfig.getValue("MAX_TIME_SPLASH")
        // Only server or bundled-default values are used; any other source falls back to
        // SPLASH_TIMEOUT. For example, MAX_TIME_SPLASH of 4 gives 4000 ms.
        if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
            return value.asLong() * 1000
        }
        return SPLASH_TIMEOUT
    }

    private suspend fun initDevice() {
        coroutineScope {
            val apiKey = application.getString(R.string.w0)
            // The geolocation wait and the country check run only when this string resource is
            // non-blank.
            if (apiKey.isNotBlank()) {
                AppState.awaitGeolocation(timeoutMs = 3000L)

                // Checked after the geolocation wait so a cancelled splash does not go on to query
                // the database.
                ensureActive()

                val countryCode = CountryPreferences.countryCode
                val country = Country.findByCode(
                    AppApplication.sharedInstance.getDatabase(),
                    countryCode
                )
                // A stored code with no matching database row is handled the same as a null code,
                // by refreshing the country.
                if (country == null) {
                    Timber.d("COUNTRY_CODE null or not existing: $countryCode. Reloading info...")
                    CountryPreferences.refreshCountry()
                }
            }
        }
    }

    private suspend fun fetchRemoteConfig() {
        // The limit is the larger of 5000 ms and the configured timeout, so a configured 3 s still
        // allows 5000 ms. On expiry, withTimeout throws a cancellation exception, which ends only
        // this child job and skips contentAdsRemoteConfig.reload().
        withTimeout(max(SPLASH_TIMEOUT, getSplashTimeoutMillis())) {
            // A rendezvous channel: receive() below suspends until the success listener sends.
            val completionChannel = Channel<Unit>()

            // One day, or 86400 s. The log below uses it only to report whether a fetch is due.
            val minimumFetchInterval = TimeUnit.DAYS.toSeconds(1)
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(minimumFetchInterval)
                .setFetchTimeoutInSeconds(5)
                .build()
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            remoteConfig.setConfigSettingsAsync(configSettings)
            remoteConfig.setDefaultsAsync(R.xml.c)

            val lastFetchTime = remoteConfig.info.fetchTimeMillis
            val timeSinceLastFetch = System.currentTimeMillis() - lastFetchTime
            Timber.d("REMOTE_CONFIG_DEBUG [Splash] lastFetch=${lastFetchTime}ms, elapsed=%.1fh, threshold=${minimumFetchInterval / 3600}h, willFetch=${timeSinceLastFetch > minimumFetchInterval * 1000}".format(timeSinceLastFetch / 3_600_000.0))

            val performance = FirebasePerformance.getInstance()
            val trace = performance.newTrace("REMOTE_CONFIG_FETCH")
            trace.start()
            // Only success is observed. If the fetch fails, receive() stays suspended until the
            // timeout cancels it.
            remoteConfig.fetchAndActivate().addOnSuccessListener { changed ->
                trace.stop()
                Timber.d("Remote Config fetch result: $changed")
                // isActive belongs to the withTimeout scope, so after a timeout or cancel nothing
                // is tracked or sent.
                if (isActive) {
                    if (changed) {
                        application.analyticsManager.track(AnalyticsEvent.FetchedRemoteConfig)
                    }
                    // Wakes up the receive() below
                    GlobalScope.launch {
                        completionChannel.trySend(Unit)
                    }
                }
            }
            completionChannel.receive()
        }
    }

    private fun registerDevice() {
        // Registration runs only while no language has been saved.
        if (!CountryPreferences.language.isNullOrEmpty()) {
            return
        }
        val registration = ApiClient2.registerDevice(
            AppState.appCodename,
            application.getVersionName(),
        )
        // get() waits at most 5000 ms. A timeout or error is swallowed, which leaves the language
        // empty so the check above lets a later run retry.
        runCatching {
            registration?.get(5000L, TimeUnit.MILLISECONDS)?.deviceToken?.let { language ->
                CountryPreferences.saveLanguage(language)
            }
        }
    }

    private fun startPlayback() {
        application.resetDatabase()
    }

    /**
     * Returns true when the user is ad-free, or when app-open ads are enabled and skipCount has
     * reached the threshold. For example, a skipCount of 3 with a threshold of 2 gives true.
     */
    private suspend fun isAdAvailable(): Boolean = withContext(Dispatchers.Default) {
        if (AdManager.isAdFree()) {
            // No ads
            return@withContext true
        }

        if (AdManager.isAppOpenEnabled()) {
            val appOpenConfig = AdManager.appOpenParameters
            val sessionCount = AppApplication.sharedInstance.appUsageTrackerModule.skipCount
            sessionCount >= appOpenConfig.showOnSplashAfterSession
        } else {
            // If app open is disabled, we skip the ad.
            false
        }
    }

    fun runSplash() {
        if (finished) {
            view.onSplashFinished()
            return
        }
        // Main.immediate keeps the view callbacks on the main thread, while each job switches to
        // Default for its own work.
        scope = CoroutineScope(Dispatchers.Main.immediate + CoroutineName("SplashPresenter"))
            .apply {
                launch {
                    val startTimeNanos = System.nanoTime()

                    val initDeviceJob = launch(Dispatchers.Default) {
                        // Reset first so the country lookup in initDevice reads the reset
                        // database.
                        startPlayback()
                        initDevice()
                    }
                    ensureActive()

                    val fetchRemoteConfigJob = launch(Dispatchers.Default) {
                        fetchRemoteConfig()
                        contentAdsRemoteConfig.reload()
                    }
                    val registerDeviceJob = launch(Dispatchers.Default) {
                        registerDevice()
                    }

                    joinAll(initDeviceJob, fetchRemoteConfigJob, registerDeviceJob)

                    val elapsedNanos = System.nanoTime() - startTimeNanos
                    val elapsedMillis = TimeUnit.NANOSECONDS.toMillis(elapsedNanos)
                    // For example, with a 5000 ms timeout and 1200 ms elapsed, 3800 ms remain;
                    // that delay happens only when isAdAvailable is true.
                    val remainingMillis = getSplashTimeoutMillis() - elapsedMillis
                    if (remainingMillis <= 0) {
                        finished = true
                        view.onSplashFinished()
                    } else if (isAdAvailable()) {
                        delay(remainingMillis)
                        finished = true
                        view.onSplashFinished()
                    } else {
                        finished = true
                        view.onSplashFinished()
                    }
                }
            }
    }

    companion object {
        /**
         * Serves as both the fallback splash timeout and the lower bound for the remote-config
         * fetch timeout.
         */
        private const val SPLASH_TIMEOUT = 5000L
    }
}
