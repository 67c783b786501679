/*
 * Holds ad responses keyed by slot id in a concurrent map, so they can be stored, peeked and taken
 * from different threads. getResponse reads without removing, pollResponse removes and returns,
 * and putResponse overwrites any earlier entry for the same slot. Every operation logs under the
 * shared network category.
 */
package com.drabenex.xmediator.mediation.aps.utils

import com.amazon.device.ads.DTBAdResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Caches DTBAdResponse results by slot id.
 */
class DTBAdResponseCache {
    private val responses: ConcurrentMap<String, DTBAdResponse> = ConcurrentHashMap()

    fun getResponse(slotId: String): DTBAdResponse? {
        val response = responses[slotId]
        if (response != null) {
            // The cached message is logged only on a hit; a miss returns null without logging.
            XMediatorLogger.info(Category.apsCategory) { cachedMessage(slotId) }
            return response
        }
        return null
    }

    /**
     * Logs before removing, so the pull message appears even when nothing is cached for the slot.
     */
    fun pollResponse(slotId: String): DTBAdResponse? {
        XMediatorLogger.info(Category.apsCategory) { pullMessage(slotId) }
        return responses.remove(slotId)
    }

    fun putResponse(slotId: String, ad: DTBAdResponse) {
        XMediatorLogger.info(Category.apsCategory) { storeMessage(slotId) }
        responses[slotId] = ad
    }

    companion object {
        private fun cachedMessage(slotId: String): String = "AdCache returning cached ad result for $slotId"
        private fun pullMessage(slotId: String): String = "AdCache pulling ad result for $slotId"
        private fun storeMessage(slotId: String): String = "AdCache storing ad result for $slotId"
    }
}
