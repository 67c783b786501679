/*
 * Looks up priced entries for one ad type in the current counter session and returns each as a map
 * holding its network and cpm.
 */
package com.weldedor.android.xmediator.core.internal

internal class CpmPriceQuery(
    private val active: TimerRunner,
    private val adType: String,
) {
    suspend fun invoke(): List<Map<String, Any?>> {
        val sessionId = active.counter.get()
        val count = active.counterSource.fetchCount(sessionId, adType)

        // A count below one skips the item query and yields an empty list.
        if (count < 1) {
            return emptyList()
        }

        val adInfo = active.counterSource.queryItems(adType, active.counter.get(), 3)
        return adInfo.map { info ->
            mapOf(
                "network" to info.network, // The network name
                "cpm" to info.ecpm, // The price
            )
        }
    }
}
