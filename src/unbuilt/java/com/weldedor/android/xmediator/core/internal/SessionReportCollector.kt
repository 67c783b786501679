/*
 * Builds one BehavioralStatsReport per session ID from its ad config and purchase stats, fetched
 * concurrently on the repository's preferences dispatcher, and stores non-null reports in the
 * caller's map. All fetches run inside one coroutineScope, so collect returns only after each
 * finishes, and one failure cancels the rest and propagates. The map is written only after
 * awaitAll, in sessionIds order.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Handles session-ad-config and purchases-stats report generation.
 */
internal class SessionReportCollector(
    private val sessionIds: List<String>,
    private val repository: ReportGenerator,
    private val results: LinkedHashMap<String, BehavioralStatsReport>,
) {

    /**
     * Collects stats reports for all given session IDs in parallel
     * and populates the results map.
     */
    suspend fun collect() = coroutineScope {
        val deferreds = sessionIds.map { id ->
            async(repository.preferences.dispatcher) {
                // Both lookups are started before either is awaited
                val configDeferred = async(repository.preferences.dispatcher) {
                    repository.settings.fetchByKey(id)
                }
                val statsDeferred = async(repository.preferences.dispatcher) {
                    repository.cache.fetchByKey(id)
                }
                val config = configDeferred.await()
                val stats = statsDeferred.await()
                id to buildStatsReport(config, stats)
            }
        }
        // Duplicate IDs are fetched twice, and the later result overwrites the earlier one but
        // keeps the key's first insertion position.
        deferreds.awaitAll().forEach { (id, statsReport) ->
            if (statsReport != null) {
                results[id] = statsReport
                XMediatorLogger.debug(Category.reportGenerator) { buildLogMessage(id) }
            }
        }
    }

    private fun buildStatsReport(
        adConfig: AdConfig?,
        purchasesStats: PurchasesStatsReport?,
    ): BehavioralStatsReport? {
        // Null only when both lookups are null; otherwise the missing half gets an empty
        // placeholder, so a config alone yields a report with an empty PurchasesStatsReport.
        if (adConfig == null && purchasesStats == null) return null
        return BehavioralStatsReport(
            adConfig ?: AdConfig(0, 0L, 0L, emptyMap()),
            purchasesStats ?: PurchasesStatsReport(emptyList()),
        )
    }

    companion object {
        @Suppress("NOTHING_TO_INLINE")
        private inline fun buildLogMessage(sessionId: String): String {
            return "Generated report for session: $sessionId"
        }
    }
}
