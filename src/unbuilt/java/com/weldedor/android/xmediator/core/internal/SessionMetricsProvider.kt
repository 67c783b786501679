/*
 * Answers threshold queries by computing one numeric metric from aggregated session data. process
 * settles the ad types and loads a report for the requested time window from the data source. It
 * then hands that report to calculateMetric, which switches on the metric kind. Empty ad types, a
 * missing report or an unsupported metric each yield ThresholdValue2.Missing with a warning log
 * rather than an exception. Depending on the metric, values are seconds, milliseconds, counts or
 * ratios.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Computes session metric values from the stored session reports.
 */
internal class SessionMetricsProvider(
    dataSource: DefaultAdRequestor
) : ResponseProcessor {
    /**
     * Held as the AdRequestor interface, even though the constructor only accepts
     * DefaultAdRequestor.
     */
    private val dataSource: AdRequestor = dataSource

    override suspend fun process(criteria: ImpressionMetricsRequest, additionalData: EvaluationContext): ThresholdValue2 {
        // A null matcher or null adTypes means every AdType; an explicitly empty set is rejected
        // just below.
        val adTypes = criteria.matcher?.adTypes ?: AdType.entries.toSet()
        if (adTypes.isEmpty()) {
            XMediatorLogger.warning(Category.metricsLogCategory) { emptyAdTypesMessage(criteria) }
            return ThresholdValue2.Missing
        }

        // Session loads by the context's session id, Duration loads a span ending at the context
        // timestamp, and Unlimited loads everything.
        val report = when (val window = criteria.window) {
            ImpressionTimeWindow.Session -> dataSource.loadSessionReport(additionalData.sessionId)
            is ImpressionTimeWindow.Duration -> {
                val now = additionalData.timestamp.time
                val durationMs = window.duration.inWholeMilliseconds
                // For example, a one-hour duration at now = 10,000,000 ms loads reports between
                // 6,400,000 and 10,000,000.
                dataSource.loadReportBetween(startMs = now - durationMs, endMs = now)
            }
            ImpressionTimeWindow.Unlimited -> dataSource.loadReport()
        }

        if (report == null) {
            XMediatorLogger.warning(Category.metricsLogCategory) { noReportMessage(criteria, additionalData) }
            return ThresholdValue2.Missing
        }

        val metric = calculateMetric(criteria, report, adTypes)
        XMediatorLogger.info(Category.metricsLogCategory) { calculatedMessage(criteria, report, adTypes, metric) }
        return metric
    }

    private companion object {
        fun calculateMetric(
            metric: ImpressionMetricsRequest,
            report: AdConfig2,
            adTypes: Set<AdType>
        ): ThresholdValue2 =
            when (metric.metric) {
                MetricsValueType.SESSION_COUNTER -> ThresholdValue2.Number(report.sessionCount.toDouble())
                MetricsValueType.MAX_SESSION_TIME -> ThresholdValue2.Number(report.maxDurationMs / 1000.0)
                MetricsValueType.TOTAL_SESSION_TIME -> ThresholdValue2.Number(report.totalDurationMs / 1000.0)
                // Subtracts interstitial, rewarded and app-open time whatever adTypes holds; a
                // null duration counts as 0. A negative remainder is clamped to 0 before
                // conversion to seconds. For example, a 120000 ms total minus 30000 ms of ad time
                // gives 90.0.
                MetricsValueType.TOTAL_TIME_NO_ADS -> {
                    val adTime = report.byType.filterKeys {
                        it in listOf(AdType.INTERSTITIAL, AdType.REWARDED, AdType.APP_OPEN)
                    }.values.sumOf { it.durationMs ?: 0L }
                    val noAdTime = report.totalDurationMs - adTime
                    ThresholdValue2.Number(noAdTime.coerceAtLeast(0) / 1000.0)
                }
                // These kinds are recognised but not computed here, so callers get Missing.
                MetricsValueType.TOTAL_ADS_TIME,
                MetricsValueType.TOTAL_AD_TIME,
                MetricsValueType.TOTALS_TIME_AD_INTERSTITIAL,
                MetricsValueType.TOTALS_TIME_AD_REWARDED,
                    -> {
                    XMediatorLogger.warning(Category.metricsLogCategory) { unhandledMetricMessage(metric) }
                    ThresholdValue2.Missing
                }
                MetricsValueType.TOTAL_IMPRESSIONS -> ThresholdValue2.Number(report.countFor(adTypes).toDouble())
                // Divides by 1000 before converting, whereas TOTAL_AD_DURATION below returns the
                // durationFor value undivided.
                MetricsValueType.TOTAL_ADS_DURATION -> ThresholdValue2.Number((report.durationFor(adTypes) / 1000).toDouble())
                MetricsValueType.TOTAL_AD_DURATION -> ThresholdValue2.Number(report.durationFor(adTypes).toDouble().toDouble())
                MetricsValueType.TOTALS_TIME_AD -> ThresholdValue2.Number(report.totalFor(adTypes) / 1000.0)
                // A zero or negative total session time gives 0.0 instead of dividing. For
                // example, totalFor at 30000 over a totalDurationMs of 120000 gives 0.25.
                MetricsValueType.ADS_TIME_DIVIDED_TOTAL_SESSION_TIME -> ThresholdValue2.Number(
                    if (report.totalDurationMs > 0) {
                        report.totalFor(adTypes).toDouble() / report.totalDurationMs
                    } else {
                        0.0
                    }
                )
                MetricsValueType.AVG_AD_TIME -> {
                    // A count of zero yields 0.0, which avoids division by zero.
                    val count = report.countFor(adTypes)
                    ThresholdValue2.Number(
                        if (count > 0) {
                            (report.durationFor(adTypes) / count).toDouble()
                        } else {
                            0.0
                        }
                    )
                }
                MetricsValueType.AVG_TOTAL_SESSION_TIME -> {
                    // Counts impressions straight from byType for the chosen types instead of
                    // using countFor, and a null count adds 0. For example, totalFor at 90000 over
                    // 3 impressions gives 30.0 after the division by 1000.
                    val impressionCount = report.byType.filterKeys { it in adTypes }.values.sumOf { it.count ?: 0 }
                    val average = if (impressionCount > 0) report.totalFor(adTypes).toDouble() / impressionCount else 0.0
                    ThresholdValue2.Number(average / 1000.0)
                }
            }

        fun unhandledMetricMessage(metric: ImpressionMetricsRequest) = "Session metrics received unhandled ${metric.metric}"

        fun emptyAdTypesMessage(metric: ImpressionMetricsRequest) = "Session Metrics received empty adTypes. Metric: $metric"

        fun noReportMessage(metric: ImpressionMetricsRequest, additionalData: EvaluationContext) =
            "No report found for window ${metric.window}, context $additionalData"

        fun calculatedMessage(
            metric: ImpressionMetricsRequest,
            report: AdConfig2,
            adTypes: Set<AdType>,
            result: ThresholdValue2
        ) = "Session Metrics calculated for metric $metric, report $report, adTypes $adTypes, value $result"
    }
}
