/*
 * Holds app-wide settings that configure must set before isLocked, isUnlocked or loadGeolocation
 * touch the lateinit fields, plus a geolocation used to filter radios by region. loadGeolocation
 * raises isLoading, then either fills geolocation from a SharedPreferences cache under 48 hours
 * old or starts an API request. For a request, GeolocationCallback stores the result, writes it
 * back to the cache and broadcasts an update. awaitGeolocation polls isLoading so callers can wait
 * for whichever path finishes. isAvailableInRegion treats a missing geolocation, missing codes or
 * an empty slug as available.
 */
package com.garlano.ituner.application

import android.app.Application
import android.content.SharedPreferences
import com.garlano.ituner.appunlock.AppUnlockRepository
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.APIResponse.Geolocation
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Singleton that manages app geolocation and provides region filtering.
 */
object AppState {

    lateinit var appCodename: String
    lateinit var appStoreUrl: String
    lateinit var appUnlockRepository: AppUnlockRepository
    lateinit var usageTracker: UsageTracker

    /**
     * Volatile because the API callback may write it on whatever thread completes the future,
     * while other threads read it.
     */
    @Volatile
    private var geolocation: Geolocation? = null

    /**
     * True from the start of loadGeolocation until a cache hit, an API failure or a non-null API
     * result; awaitGeolocation polls it.
     */
    @Volatile
    private var isLoading: Boolean = false

    /**
     * Both properties ask the repository each time; reading them before configure throws, since
     * appUnlockRepository is lateinit.
     */
    val isLocked: Boolean
        get() = !appUnlockRepository.isUnlocked()

    val isUnlocked: Boolean
        get() = appUnlockRepository.isUnlocked()

    fun configure(
        appCodename: String,
        appStoreUrl: String,
        unlockRepository: AppUnlockRepository,
        appUsageTracker: UsageTracker
    ) {
        this.appCodename = appCodename
        this.appStoreUrl = appStoreUrl
        this.appUnlockRepository = unlockRepository
        this.usageTracker = appUsageTracker
    }

    /**
     * Whether the playable is available in the regions of the current geolocation.
     */
    fun isAvailableInRegion(playable: Playable?): Boolean {
        // Checks whether the current codes and the radio's comma-separated slug share any entry:
        // codes ["12","34"] with slug "34,56" intersect on "34" and give true, while slug "56"
        // gives false.
        val geo = geolocation?:return true
        val locationIds = geo.codes
        if (playable !is Radio || locationIds == null) return true
        val suggestZones = playable.slug
        if (suggestZones==null || suggestZones.length==0) return true

        // Copied into a mutable list because retainAll removes every element not present in the
        // split slug.
        val mergedList = ArrayList(locationIds.toList())
        mergedList.retainAll(suggestZones.split(",").toList())
        return mergedList.isNotEmpty()
    }

    /**
     * Load geolocation, from the SharedPreferences cache if it is recent enough,
     * otherwise from the API, caching the result in SharedPreferences.
     */
    fun loadGeolocation(application: Application) {
        isLoading = true
        // A timestamp of 0 is the default for "never cached", which is why lastCall is checked
        // against 0 below.
        val lastCall = PrefsHelper.getLong(
            application, R.string.pref_key_geolocation_timestamp, 0
        )
        val addedTime = System.currentTimeMillis() - lastCall
        // Try cached geolocation first
        try {
            // 48 hours is 172,800,000 ms, which fits in an Int before it is compared with the Long
            // age.
            val israddedWithin48Hour = addedTime <= 48 * 3600 * 1000
            if (lastCall != 0L && israddedWithin48Hour) {
                val lat = PrefsHelper.getStringSetting(
                    application, R.string.pref_key_geolocation_latitude
                )
                val lon = PrefsHelper.getStringSetting(
                    application, R.string.pref_key_geolocation_longitude
                )
                val zoneIds = PrefsHelper.getStringSetting(
                    application, R.string.pref_key_geolocation_zone_ids
                )
                // A missing preference (the !!) or an unparsable number throws here; the catch
                // below swallows it, and control falls through to the API fetch.
                if (!lat!!.isBlank() && !lon!!.isBlank() && !zoneIds!!.isBlank()) {
                    val cached = Geolocation()
                    cached.latitude = lat.toDouble()
                    cached.longitude = lon.toDouble()
                    // The cache is written with ", " between ids
                    cached.codes = zoneIds.split(",").map { it.trim() }.toTypedArray()
                    geolocation = cached
                    isLoading = false
                    return
                }
            }
        }
        catch (_:Throwable){}

        // Fetch from API
        val call = ApiClient2.getGeolocation(appCodename)
        // With the direct executor the callback runs on the thread that completes the future, not
        // on the main thread.
        Futures.addCallback(call, GeolocationCallback(application), MoreExecutors.directExecutor())
    }
    /**
     * Returns at once when nothing is loading. Otherwise it polls every 300 ms until loading ends
     * or the waited time reaches timeoutMs, so a 1000 ms timeout breaks after 1200 ms. The result
     * may still be null.
     */
    suspend fun awaitGeolocation(timeoutMs: Long): Geolocation? {
        if (!isLoading) return geolocation
        return coroutineScope {
            var waitedMs = 0L
            while (isLoading) {
                delay(300)
                waitedMs += 300
                if (waitedMs >= timeoutMs) break
            }
            geolocation
        }
    }
    /**
     * Receives the API result and is the only code that caches a fetched geolocation.
     */
    class GeolocationCallback(private val application: Application) : FutureCallback<Geolocation?> {
        override fun onFailure(t: Throwable) {
            // Failure only clears the loading flag; the previous geolocation is kept and no
            // broadcast is sent.
            isLoading = false
        }
        override fun onSuccess(result: Geolocation?) {
            handleGeolocation(result)
        }


        private fun geolocation(it: Geolocation?) {
            AppState.geolocation = it
        }

        /**
         * Stores the result even when it is null, replacing any earlier value; only a non-null
         * result is cached and clears isLoading. The broadcast is sent in both cases.
         */
        private fun handleGeolocation(geolocation: Geolocation?) {
            geolocation(geolocation)
            if(geolocation != null) {
                // saveGeolocation writes through the editor that the lambda receives from
                // PrefsHelper.edit.
                PrefsHelper.edit(application){saveGeolocation(application, geolocation, it) }
                isLoading = false
            }

            BroadcastHelper.sendBroadcastSafely(
                    application,
                    "com.garlano.mytuner.location.LOCATION_UPDATED"
            )
        }
        companion object{
            private fun saveGeolocation(
                context: Application,
                geolocation: Geolocation,
                editor: SharedPreferences.Editor
            ) {

                    // Cache geolocation
                    val now = System.currentTimeMillis()
                    editor.putString(context.getString(R.string.pref_key_geolocation_latitude), geolocation.latitude.toString())
                    editor.putString(
                        context.getString(R.string.pref_key_geolocation_longitude),
                        geolocation.longitude.toString()
                    )
                    // joinToString's default ", " separator gives "12, 34", which is why the read
                    // path trims each piece after splitting on ",".
                    editor.putString(
                        context.getString(R.string.pref_key_geolocation_zone_ids),
                        geolocation.codes.joinToString()
                    )
                    // Written together with the other values, so the next loadGeolocation within
                    // 48 hours uses this cache; the country code is stored but never read back by
                    // loadGeolocation.
                    editor.putLong(context.getString(R.string.pref_key_geolocation_timestamp), now)
                    editor.putString(
                        context.getString(R.string.pref_key_geolocation_country_code),
                        geolocation.countryCode
                    )

            }
        }
    }
}
