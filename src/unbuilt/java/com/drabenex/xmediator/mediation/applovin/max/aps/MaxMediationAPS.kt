/*
 * A process-wide, thread-safe mailbox holds one pending result per slot id, filled from Java
 * through the static setters. Each result is tagged as an error or a response, and a later call
 * for the same slot overwrites it. popResponseFor removes and returns the entry, so each stored
 * result is read at most once, and a missing slot yields null.
 */
package com.drabenex.xmediator.mediation.applovin.max.aps

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import java.util.concurrent.ConcurrentHashMap

object MaxMediationAPS {

    private val adResults = ConcurrentHashMap<String, Pair<String, Any?>>()

    internal fun popResponseFor(slotId: String) = adResults.remove(slotId)

    @JvmStatic
    fun setAdError(slotId: String, error: Any) {
        XMediatorLogger.info(LogTags.apsTag) { "APS setAdError for slotId $slotId" }
        adResults[slotId] = "amazon_ad_error" to error
    }

    @JvmStatic
    fun setAdResponse(slotId: String, response: Any) {
        XMediatorLogger.info(LogTags.apsTag) { "APS setAdResponse for slotId $slotId" }
        adResults[slotId] = "amazon_ad_response" to response
    }
}
