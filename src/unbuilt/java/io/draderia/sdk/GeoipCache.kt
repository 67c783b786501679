/*
 * Keeps one GeoIP lookup result in memory and shares a single fetch among concurrent callers.
 * getLocation prefers the current fetch job's result, then the cached value, and otherwise starts
 * a fetch through ensureFetch. Only non-null results are stored. start registers a callback for
 * internet-capable networks. Each newly available network clears both the cache and the job
 * handle, so the next call fetches again.
 */
package io.draderia.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

internal object GeoipCache {
    private var started = false
    @Volatile private var cachedLocation: GeoipResult? = null
    /**
     * The job is kept after it completes. A finished job's result, null included, keeps being
     * returned until clearCache runs.
     */
    @Volatile private var fetchJob: Deferred<GeoipResult?>? = null
    private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            DraderiaLog.d("GeoipCache: network changed, invalidating")
            clearCache()
        }
    }

    /** Clears the cached result so the next call re-fetches. */
    @Synchronized
    private fun clearCache() {
        cachedLocation = null
        fetchJob = null
    }

    @Synchronized
    private fun ensureFetch(): Deferred<GeoipResult?> {
        val existing = fetchJob
        // Only a running job is reused. A completed one is replaced by a new fetch.
        if (existing != null && existing.isActive) return existing
        val job = scope.async {
            val result = GeoipFetcher.fetch()
            result.onFailure { DraderiaLog.w("GeoipCache: fetch failed", it) }
            val value = result.getOrNull()

            if (result.isSuccess) {
                DraderiaLog.d("GeoipCache: updated")
            }
            // also returns the value unchanged, so the caller gets null on failure while
            // cachedLocation keeps its last non-null value.
            value?.also { cachedLocation = it } // Only cache successful results
        }
        fetchJob = job
        return job
    }

    /** Resets the started flag so [start] can be called again. */
    internal fun resetStarted() { started = false }

    suspend fun getLocation(): GeoipResult? {
        fetchJob?.let { return it.await() }              // already running/done
        cachedLocation?.let { return it }                 // cached
        return ensureFetch().await()                      // start and wait
    }

    fun start(context: Context) {
        if (started) return

        // If no ConnectivityManager is available, start returns with started still false, so a
        // later call tries again.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, networkCallback)
        started = true
        DraderiaLog.d("GeoipCache: started")
    }
}
