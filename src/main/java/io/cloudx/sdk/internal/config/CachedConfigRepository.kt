package io.cloudx.sdk.internal.config

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.util.CXResult

/**
 * Applies the cached-config policy on top of [ConfigCacheStore].
 *
 * Raw config JSON is persisted only when `deviceConfig.cachedInitEnabled` is true.
 * All writes and wipes are serialized with a single lock.
 */
internal class CachedConfigRepository internal constructor(
    private val cacheStore: ConfigCacheStore,
) {

    /**
     * A single lock guards every write and wipe, including those from readCachedConfig and wipe().
     */
    private val cacheLock = Any()

    /**
     * Applies a freshly fetched [config]: persists `rawJson` when cached init is enabled; never wipes.
     */
    fun applyLiveFetch(appKey: String, sdkVersion: String, config: Config) {
        // Live fetches never wipe, so a fresh config without cached init leaves an existing cache
        // in place.
        synchronized(cacheLock) { applyFreshConfig(appKey, sdkVersion, config, wipeWhenDisabled = false) }
    }

    /**
     * Applies the result of a background refresh.
     *
     * [isStale] is checked inside the lock; when it returns true nothing is written or wiped.
     * Otherwise:
     *  - On [CXResult.Success]: persists if cached init is enabled, else wipes.
     *  - On [CXResult.Failure] with [CloudXErrorCode.SDK_DISABLED]: wipes.
     *  - Any other failure leaves the cache untouched.
     *
     * @return the applied [Config] on success, otherwise `null`.
     */
    fun applyRefresh(
        appKey: String,
        sdkVersion: String,
        fetched: CXResult<Config>,
        isStale: () -> Boolean = { false },
    ): Config? {
        synchronized(cacheLock) {
            // Staleness is checked inside the lock, so a newer apply cannot slip in between the
            // check and the write.
            if (!isStale()) {
                when (fetched) {
                    is CXResult.Success -> return applyFreshConfig(appKey, sdkVersion, fetched.value, wipeWhenDisabled = true)
                    is CXResult.Failure -> when (fetched.error.code) {
                        // A disabled SDK must not start later from cached config, so the cache is
                        // cleared.
                        CloudXErrorCode.SDK_DISABLED -> cacheStore.wipe()
                        else -> Unit // transient failure — leave cache untouched
                    }
                }
                return null // failure: nothing was persisted
            }
            // Stale refresh: skip.
            return null
        }
    }

    private fun applyFreshConfig(
        appKey: String,
        sdkVersion: String,
        config: Config,
        wipeWhenDisabled: Boolean,
    ): Config {
        val rawJson = config.rawJson
        // Both the flag and rawJson are needed. On refresh, a config without rawJson wipes even if
        // cached init is on.
        if (config.deviceConfig.cachedInitEnabled && rawJson != null) {
            cacheStore.write(appKey, sdkVersion, rawJson)
        } else if (wipeWhenDisabled) {
            cacheStore.wipe()
        }
        return config
    }

    /**
     * Loads the cached config, or null if there is none. A cached body that fails to parse, or whose
     * config has cached init turned off, wipes the cache and returns null.
     */
    suspend fun readCachedConfig(appKey: String, sdkVersion: String): Config? {
        // The read and parse run outside the lock; only the wipes below take it.
        val raw = cacheStore.read(appKey, sdkVersion) ?: return null
        return when (val result = jsonToConfig(raw)) {
            is CXResult.Success -> if (result.value.deviceConfig.cachedInitEnabled) {
                result.value
            } else {
                // A cached body whose own flag disables cached init is discarded, not used.
                synchronized(cacheLock) { cacheStore.wipe() }
                null
            }

            is CXResult.Failure -> {
                // Wipe under the lock so it cannot race a concurrent write.
                synchronized(cacheLock) { cacheStore.wipe() }
                null
            }
        }
    }

    /** Wipes the cached config under the write lock, so a concurrent write cannot race this clear. */
    fun wipe() {
        synchronized(cacheLock) { cacheStore.wipe() }
    }
}
