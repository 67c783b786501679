/*
 * Holds app-wide settings and the user's geolocation, and decides whether a radio station matches
 * the user's region. init must run before the lock properties or loadGeolocation are used, because
 * they read lateinit fields. loadGeolocation either restores a cached location from preferences or
 * requests a new one through the API. In the second case GeolocationCallback stores the result,
 * caches it and broadcasts an update. The volatile geolocation and geolocationPending fields are
 * shared across threads, and waitForGeolocation polls the pending flag until the lookup ends or
 * its timeout passes.
 */
package com.garlano.ituner.application

import android.app.Application
import android.content.SharedPreferences
import com.garlano.ituner.appunlock.AppUnlockRepository
import com.garlano.ituner.usagetracker.AppUsageTracker
import com.garlano.itunerlib.PreferenceKeys
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.APIResponse.Geolocation
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import java.util.Arrays
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

object AppSettingsManager {
    private lateinit var appCodename: String
    lateinit var appStoreUrl: String

    // Only modified during initial setup in init.
    private lateinit var appUnlockRepository: AppUnlockRepository

    val isAppLocked : Boolean
        get() = !appUnlockRepository.isUnlocked

    val isAppUnlocked : Boolean
        get() = appUnlockRepository.isUnlocked

    private lateinit var appUsageTracker: AppUsageTracker

    /**
     * Written from the future's callback thread and read by callers on other threads, hence
     * volatile.
     */
    @Volatile
    var geolocation: Geolocation? = null

    @Volatile
    var geolocationPending = false

    /**
     * Treats the radio's frequency as a comma-separated list of region codes and intersects it
     * with the user's countries. For example, frequency "US,CA" with countries ["CA"] leaves
     * ["CA"], so the result is true. Non-radio playables, a missing geolocation or an empty
     * frequency all yield true.
     */
    fun isPlayableInUserRegion(playable: Playable?): Boolean {
        val localGeolocation = geolocation
        val regions = localGeolocation?.countries
        if (playable is Radio && regions != null) {
            val frequency = playable.frequency
            if (frequency != null && frequency.isNotEmpty()) {
                val common = ArrayList<String>()
                val radioRegions: MutableList<String> =
                    Arrays.asList(*frequency.split(",").toTypedArray())
                val userRegions: Iterable<String> = ArrayList(Arrays.asList(*regions))
                common.addAll(userRegions)
                // Keeps only codes present in both lists by exact string equality, so a space
                // after a comma in frequency prevents a match.
                common.retainAll(radioRegions)
                return !common.isEmpty()
            }
        }
        // If discrimination fails, just return TRUE.
        return true
    }

    fun init(appCodename: String,
             appStoreUrl : String,
             unlockRepository: AppUnlockRepository,
             appUsageTracker: AppUsageTracker) {
        this.appCodename = appCodename
        this.appStoreUrl = appStoreUrl
        this.appUnlockRepository = unlockRepository
        this.appUsageTracker = appUsageTracker
    }

    fun loadGeolocation(application: Application) {
        // Set before either branch, so waiters keep polling until the cache path or the callback
        // clears it.
        geolocationPending = true
        val successCallback = GeolocationCallback(application)
        val previousTimestamp = PrefsHelper.getLong(application, PreferenceKeys.TIMESTAMP, 0L)
        val currentTimestamp = System.currentTimeMillis()
        val validTimeDifference = currentTimestamp - previousTimestamp

        var useCachedLocation : Boolean
        try {
            // Use geolocation if it was obtained less than 48h ago.
            useCachedLocation = validTimeDifference <= 172800000L

            // Retrieve the cached geolocation
            if (previousTimestamp != 0L && useCachedLocation) {
                val latitude = PrefsHelper.getString(application, PreferenceKeys.LATITUDE)
                val longitude = PrefsHelper.getString(application, PreferenceKeys.LONGITUDE)
                val countries = PrefsHelper.getString(application, PreferenceKeys.REGIONS)

                // A null preference makes !! throw, and the catch then falls through to the
                // network request; blank values fall through the same way.
                if (latitude!!.isNotBlank() && longitude!!.isNotBlank() && countries!!.isNotBlank()) {
                    val loadedGeolocation = Geolocation()
                    loadedGeolocation.latitude = latitude.toDouble()
                    loadedGeolocation.longitude = longitude.toDouble()
                    loadedGeolocation.countries = countries.split(",").toTypedArray()

                    geolocation = loadedGeolocation
                    geolocationPending = false
                    return
                }
            }
        } catch (ignored: Throwable) {}

        val ipifyCall: ListenableFuture<Geolocation> = API.getGeolocation(appCodename)
        // With the direct executor, the callback runs on whichever thread completes the future.
        Futures.addCallback(ipifyCall, successCallback, MoreExecutors.directExecutor())
    }

    /**
     * Polls in 300 ms steps, so the wait can overshoot: a 1000 ms timeout checks at 300, 600, 900
     * and 1200 ms before giving up. It returns the current geolocation, possibly null, whether or
     * not the lookup has finished.
     */
    suspend fun waitForGeolocation(timeoutMs: Long): Geolocation? {
        if (!geolocationPending) return geolocation
        return coroutineScope {
            var remaining = timeoutMs
            while (geolocationPending) {
                delay(300)
                remaining -= 300
                if (remaining <= 0) break
            }
            geolocation
        }
    }

    class GeolocationCallback(private val application: Application) : FutureCallback<Geolocation> {
        override fun onSuccess(result: Geolocation?) {
            handleLoadedGeolocation(result)
        }

        override fun onFailure(t: Throwable) {
            // Called if it couldn't load the information. We will not report this error.
            geolocationPending = false
        }

        /**
         * A null result still replaces the stored geolocation, but only a non-null one is cached
         * and clears the pending flag; the broadcast goes out in both cases.
         */
        private fun handleLoadedGeolocation(result: Geolocation?) {
            geolocation = result
            if (result != null) {
                PrefsHelper.edit(application) { editor -> saveGeolocation(application, result, editor) }
                geolocationPending = false
            }

            BroadcastHelper.sendBroadcast(application, "com.garlano.mytuner.location.LOCATION_UPDATED")
        }

        companion object {
            /**
             * Writes the values that loadGeolocation reads back. Countries are joined by commas to
             * match its split, and the current time becomes the timestamp that starts the cache
             * window.
             */
            fun saveGeolocation(
                application: Application,
                result: Geolocation,
                editor: SharedPreferences.Editor
            ) {
                val currentTimestamp = System.currentTimeMillis()

                editor.putString(application.getString(PreferenceKeys.LATITUDE), result.latitude.toString())
                editor.putString(application.getString(PreferenceKeys.LONGITUDE), result.longitude.toString())
                editor.putString(application.getString(PreferenceKeys.REGIONS), result.countries.joinToString(","))
                editor.putLong(application.getString(PreferenceKeys.TIMESTAMP), currentTimestamp)
            }
        }
    }
}
