/*
 * Builds a behavioral stats report for one time range and stores it in a map shared with the
 * caller, under the given timeframe key. Impression and purchase data are fetched concurrently in
 * the caller's coroutine scope, on the dispatcher held by the generator's preferences. Both
 * fetches are awaited before anything is written.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class TimeframeReportCollector(
    private val reportGenerator: ReportGenerator,
    private val reportsByTimeframe: MutableMap<Long, BehavioralStatsReport>,
    private val timeframeKey: Long,
    private val fromTime: Long,
    private val toTime: Long,
) {
    suspend fun collect(scope: CoroutineScope) {
        val dispatcher = reportGenerator.preferences.dispatcher.value

        // Both tasks start before either is awaited, so the two fetches overlap rather than run
        // one after the other.
        val impressionReportAsync = scope.async(dispatcher) {
            reportGenerator.settings.fetchImpressions(startTime = fromTime, endTime = toTime)
        }

        val purchaseReportAsync = scope.async(dispatcher) {
            reportGenerator.cache.waitBetween(startTime = fromTime, endTime = toTime)
        }

        val impressionReport = impressionReportAsync.await()
        val purchaseReport = purchaseReportAsync.await()

        // If both fetches return null, the map is left untouched for this key; otherwise a missing
        // side is filled with zero or empty defaults.
        if (impressionReport != null || purchaseReport != null) {
            reportsByTimeframe[timeframeKey] = BehavioralStatsReport(
                impressionConfig = impressionReport ?: AdConfig2(0, 0L, 0L, emptyMap()),
                purchasesStats = purchaseReport ?: PurchasesStatsReport(emptyList())
            )
            XMediatorLogger.debug(category = Category.behavioralStats) { timeframeMessage(timeframeKey) }
        }
    }

    companion object {
        internal fun timeframeMessage(timeframe: Long) = "Generated report for timeframe: $timeframe"
    }
}
