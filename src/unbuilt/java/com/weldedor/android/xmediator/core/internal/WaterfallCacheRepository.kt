/*
 * Keeps waterfall responses in memory per placement, each cached only while that placement has a
 * ttl set. setTtl decides which placements can be cached, and putWaterfall stamps each response
 * with the clock's uptime. getWaterfall returns a response while its age is below the ttl and
 * evicts it once expired. Both maps are ConcurrentHashMaps keyed by PlacementCacheKey; a ttl
 * outlives the expiry of its response, so a later put fills the slot again.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

class WaterfallCacheRepository : WaterfallCache, CacheTtlRepository {

    val clock: TimeSource = SystemClockTimeSource()

    private val cachedResponses = ConcurrentHashMap<PlacementCacheKey, WaterfallResponseDTOCacheable>()
    private val ttlByPlacement = ConcurrentHashMap<PlacementCacheKey, Long>()

    /**
     * A non-null ttl replaces any previous one but keeps an existing response and its timestamp;
     * null drops both the ttl and the response, so the placement stops caching.
     */
    override fun setTtl(placement: PlacementCacheKey, ttl: Long?) {
        if (ttl != null) {
            XMediatorLogger.debug(Category.requestCacheTag) { savingTtlMessage(ttl, placement) }
            ttlByPlacement[placement] = ttl
            return
        }

        if (ttlByPlacement.containsKey(placement)) {
            XMediatorLogger.debug(Category.requestCacheTag) { removeTtlMessage(placement = placement) }
            cachedResponses.remove(placement)
            ttlByPlacement.remove(placement)
        }
    }

    override fun clear() {
        XMediatorLogger.debug(Category.requestCacheTag) { clearingMessage() }

        cachedResponses.clear()
        ttlByPlacement.clear()
    }

    override fun getWaterfall(placement: PlacementCacheKey): Waterfall? {
        val ttl = ttlByPlacement[placement]

        if (ttl == null) {
            XMediatorLogger.debug(Category.requestCacheTag) { cacheMissMessage(placement = placement) }

            return null
        }

        val cachedWaterfall = cachedResponses[placement]

        if (cachedWaterfall == null) {
            XMediatorLogger.debug(Category.requestCacheTag) { cacheEmptyMessage(placement = placement) }

            return null
        }

        // Example: stored at uptime 1000 and read at 4000 gives age 3000; with ttl 3000 it has
        // expired and is evicted, and with ttl 5000 it is returned.
        val cacheAge = clock.uptimeMillis() - cachedWaterfall.timestamp

        if (cacheAge < ttl) {
            // get the cached response and return it
            XMediatorLogger.debug(Category.requestCacheTag) { cachedResponseMessage(placement = placement) }

            return cachedWaterfall.waterfall
        } else {
            XMediatorLogger.debug(Category.requestCacheTag) { expiredMessage(placement = placement, cacheAge, ttl) }

            // Only the response is removed; the ttl stays, so the next putWaterfall caches again.
            cachedResponses.remove(placement)

            return null
        }
    }

    /**
     * Without a ttl for the placement, the waterfall is not stored; with one, it overwrites any
     * earlier response and restarts its age.
     */
    override fun putWaterfall(placement: PlacementCacheKey, waterfall: Waterfall) {
        val ttl = ttlByPlacement[placement]
        if (ttl != null) {
            XMediatorLogger.debug(Category.requestCacheTag) { saveResponseMessage(placement = placement) }

            cachedResponses[placement] = WaterfallResponseDTOCacheable(waterfall = waterfall, timestamp = clock.uptimeMillis())
        }
    }

    private fun savingTtlMessage(ttl: Long, placement: PlacementCacheKey): String = "Saving ttl $ttl for placement $placement"
    private fun cacheMissMessage(placement: PlacementCacheKey): String = "Cache empty for placement $placement"
    private fun cacheEmptyMessage(placement: PlacementCacheKey): String = "Cache empty for placement $placement"
    private fun cachedResponseMessage(placement: PlacementCacheKey): String = "Returning cached response for placement $placement"
    private fun removeTtlMessage(placement: PlacementCacheKey): String = "Removing cache for placement $placement because ttl is null"
    private fun saveResponseMessage(placement: PlacementCacheKey): String = "Saving response for placement $placement"
    private fun expiredMessage(
        placement: PlacementCacheKey,
        cacheAge: Long,
        ttl: Long,
    ): String = "Cache expired for placement $placement $cacheAge >= $ttl"
    private fun clearingMessage(): String = "Clearing cache repository"

    /**
     * timestamp is the clock's uptimeMillis at storage, compared against later uptime reads to get
     * the age.
     */
    data class WaterfallResponseDTOCacheable(
        val waterfall: Waterfall,
        val timestamp: Long,
    )
}
