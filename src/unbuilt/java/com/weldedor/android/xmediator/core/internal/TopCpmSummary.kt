/*
 * Summarizes recent waterfall lookups for one placement. It fetches items for the owner's current
 * counter and groups them by sessionCounter. For each group it reports the network and ecpm of the
 * first item, and of the last item when the group has several. At most three groups are kept.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.math.min

internal class TopCpmSummary(
    private val owner: TimerRunner,
    private val placementId: String,
) {
    suspend fun summarize(): List<Map<String, Any?>> {
        val waterfall = owner.source.fetchItems(
            placementId = placementId,
            lookupSessionId = owner.counter.get(),
            dataSourceLookupSize = 3,
        )

        // groupBy keeps first-seen order. For example, counters 5, 5, 4 give a group for 5 with
        // first and last entries, then a group for 4 with only first.
        val topCpmSummary = waterfall.groupBy { it.sessionCounter }.map { entry ->
            if (entry.value.size > 1) {
                val topCpm = entry.value.first()
                val lastCpm = entry.value.last()

                mapOf(
                    "first" to mapOf(
                        "network" to topCpm.network,
                        "cpm" to topCpm.ecpm,
                    ),
                    "last" to mapOf(
                        "network" to lastCpm.network,
                        "cpm" to lastCpm.ecpm,
                    ),
                )
            } else {
                val topCpm = entry.value.first()
                mapOf(
                    "first" to mapOf(
                        "network" to topCpm.network,
                        "cpm" to topCpm.ecpm,
                    ),
                )
            }
        }.let {
            if (it.isNotEmpty()) {
                // Only the first three groups are kept. Fewer groups are returned as they are.
                it.subList(0, min(3, it.size))
            } else {
                emptyList()
            }
        }
        return topCpmSummary
    }
}
