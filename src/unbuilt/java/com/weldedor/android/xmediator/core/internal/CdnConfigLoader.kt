package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Keeps a fetched configuration in two stores: the primary store is read first, the fallback store
 * next, and the network last, and every answer is the entry for one ad type.
 */
class CdnConfigLoader(
    private val api: WaterfallApi2,
    private val configKey: String,
    private val entryProcessor: RequestMapper,
    private val primarySource: Store,
    private val fallbackSource: Store,
    private val clock: SystemClock2,
) {

    /**
     * Serializes refreshes so that callers who all miss the cache do not each fetch; the second
     * check inside the lock picks up whatever the first caller saved.
     */
    private val mutex = Mutex()

    suspend fun getConfigWithCache(adType: String): Waterfall? {
        // Fast path: valid cache without lock
        primarySource.load()?.takeIf { it.isValid() }?.let {
            return it.configuration.findEntry(adType)
        }

        // Slow path: refresh
        return mutex.withLock {
            // Double-check after acquiring lock
            primarySource.load()?.takeIf { it.isValid() }?.let {
                return@withLock it.configuration.findEntry(adType)
            }

            // Loaded once here so the same entry can still be served stale below when every fetch
            // fails.
            val fallbackEntry = fallbackSource.load()
            if (fallbackEntry != null && fallbackEntry.isValid()) {
                // Copying the valid fallback into the primary store lets the next call take the
                // lock-free fast path.
                primarySource.save(fallbackEntry)
                return@withLock fallbackEntry.configuration.findEntry(adType)
            }

            val freshCache = fetchFromAllSources()
            if (freshCache == null) {
                // Return stale data if available
                fallbackEntry?.let {
                    XMediatorLogger.info(Category.cdnFallback) { "CDN refresh failed, serving stale cached configuration for adtype: $adType" }
                    return@withLock it.configuration.findEntry(adType)
                }
                // withLock is inline, so this returns null from getConfigWithCache; it happens
                // only when nothing was fetched and the fallback store was empty.
                return null
            }

            // Both stores get the fresh entry, which resets the age of each to zero.
            primarySource.save(freshCache)
            fallbackSource.save(freshCache)
            freshCache.configuration.findEntry(adType)
        }
    }

    private fun CdnFallbackCacheEntry.isValid(): Boolean {
        // Expiry is exact at the TTL: saved at 1,000 ms, read at 61,000 ms with a 60 s TTL gives
        // 60 s elapsed, which is not below 60 s, so the entry is invalid.
        val elapsed = (clock.currentMillis() - this.savedAt).toDuration(DurationUnit.MILLISECONDS)
        return elapsed < this.ttl
    }

    private suspend fun fetchFromCdn(url: String): CdnFallbackCacheEntry? {
        return try {
            XMediatorLogger.info(Category.cdnFallback) { "Requesting CDN fallback from: $url" }
            val response = api.fetchUrl(url)
            if (response.isSuccessful) {
                // A missing body returns null from the whole function, so the caller moves on to
                // the next URL.
                val dto = response.body() ?: return null
                // Each entry is passed through the processor; its results are not kept
                dto.request.values.forEach { entry -> entryProcessor.buildRequest(entry, AdLifecycle("", 0, FixedClock(), null)) }

                CdnFallbackCacheEntry(
                    configuration = dto.request,
                    savedAt = clock.currentMillis(),
                    ttl = dto.ttl.toDuration(DurationUnit.SECONDS),
                )
            } else {
                XMediatorLogger.debug(Category.cdnFallback) { "CDN fallback failed with code: ${response.code()}" }
                null
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.cdnFallback) { "CDN fallback request failed: ${e.message}" }
            XMediatorLogger.debug(Category.cdnFallback) { "exception: ${e.message}" }
            null
        }
    }

    private suspend fun fetchFromAllSources(): CdnFallbackCacheEntry? {
        val urls = listOf(
            "https://config-a.example/$configKey/android/config.json",
            "https://config-b.example/$configKey/android/config.json",
            "https://config-c.example/$configKey/android/config.json",
            "https://config-d.example/$configKey/android/config.json",
        )

        // URLs are tried in list order, and the first non-null entry stops the search.
        return urls.firstNotNullOfOrNull { url ->
            fetchFromCdn(url)
        } ?: run {
            XMediatorLogger.info(Category.cdnFallback) { "All CDN fallback sources failed" }
            null
        }
    }

    /**
     * A missing ad type yields null, and a found entry comes back as a copy with source set to
     * "cdn".
     */
    private fun Map<String, Waterfall>.findEntry(adType: String): Waterfall? =
        this[adType]?.copy(source = "cdn")

    /**
     * Always reports time zero; it is used only for the lifecycle handed to the request processor.
     */
    class FixedClock : Clock {
        override fun currentMillis() = 0L
    }
}
