/*
 * Builds one SessionsReport and keeps it for getAd. loadAd returns early when a report already
 * exists. Otherwise it combines per-timeframe stats with per-count stats, which are fetched
 * through reportApi only when the segmentation config from remoteSource asks for them. Collectors
 * fill the result maps in place.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.coroutineScope

internal class ReportGenerator(
    private val settings: MetricsCollector,
    private val cache: CompositeEventSource,
    private val remoteSource: SegmentationConfigSource,
    private val preferences: CoroutineScopeProvider,
    private val timeProvider: SystemClock2,
    private val configProvider: AppConfig,
    private val reportApi: SessionStatsTracker,
) : AdDataStore<SessionsReport> {
    /**
     * Null until a loadAd call completes, so getAd returns null before then.
     */
    private var reports: SessionsReport? = null

    override fun getAd(): SessionsReport? {
        return reports
    }

    override suspend fun loadAd() {
        XMediatorLogger.info(Category.reports) { generatingMessage() }
        // Once set, reports is not rebuilt by any code in this class.
        if (reports != null) {
            XMediatorLogger.debug(Category.reports) { alreadyGeneratedMessage() }
            return
        }
        reports = SessionsReport(
            reportsByTimeframe = collectReportEntries(),
            reportsByCount = fetchReportsByCount(),
        )
        XMediatorLogger.debug(Category.reports) { describeReports(this) }
    }

    private suspend fun collectReportEntries(): Map<Long, BehavioralStatsReport> {
        val now = timeProvider.now()
        val lookbacks: List<Long> = remoteSource.fetchSegmentation().sessionIds
        val reportEntries: MutableMap<Long, BehavioralStatsReport> = mutableMapOf()
        // Lookbacks run one after another, since each coroutineScope waits for its collector's
        // children to finish. All collectors write into the same reportEntries map.
        lookbacks.forEach { sessionNumber ->
            val timeout: Long = configProvider.getSessionInfo().sessionTimeout
            coroutineScope {
                // startTime is now minus 1000 times the lookback value, so 3600 gives now -
                // 3,600,000.
                val collector = TimeframeReportCollector(
                    sessionNumber = sessionNumber,
                    startTime = now - 1000L * sessionNumber,
                    cache = cache,
                    settings = settings,
                    sessionTimeoutSeconds = timeout,
                )
                collector.collect(reportEntries)
            }
        }
        return reportEntries
    }

    private suspend fun fetchReportsByCount(): LinkedHashMap<String, BehavioralStatsReport>? {
        // A missing sessionCount, or one of zero or less, leaves reportsByCount null.
        val lookbacks = remoteSource.fetchSegmentation().sessionCount ?: return null
        if (lookbacks <= 0) return null
        // A null fetch result also gives null rather than an empty map.
        val reports = reportApi.fetch(
            lookupKey = configProvider.reportsConfig.lookupKey,
            windowSize = lookbacks,
        ) ?: return null
        // A LinkedHashMap keeps entries in the order the collector inserts them.
        val reportEntries = LinkedHashMap<String, BehavioralStatsReport>()
        coroutineScope {
            SessionReportCollector(
                sessionsReports = reports,
                settings = settings,
                reportEntries = reportEntries,
            ).collect()
        }
        return reportEntries
    }

    companion object {
        private fun generatingMessage() = "Generating reports..."
        private fun alreadyGeneratedMessage() = "Reports already generated"
        private fun describeReports(ad: ReportGenerator) = "Generated reports: ${ad.reports}"
    }
}
