/*
 * Computes one impression metric as a threshold value for a request. The request's ad-type and
 * ad-space sets and its time window become a set of filters. The window can be the current
 * session, a rolling span ending at the evaluation timestamp, or unlimited. That filter set is
 * passed to the metrics source, and the result is wrapped as a number. An empty, but non-null,
 * filter set stops early with a warning and yields Missing. Every computed result is logged before
 * it is returned.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ImpressionMetricsCalculator(
    metricsRepository: ImpressionMetricsRepository
) : ResponseProcessor {
    /**
     * The repository is reached in this class only through its MetricsSource interface.
     */
    private val metricsSource: MetricsSource = metricsRepository

    override suspend fun process(
        request: ImpressionMetricsRequest,
        evaluationContext: EvaluationContext
    ): ThresholdValue {
        val adTypes: Set<AdType>? = request.filter?.adTypes
        val adSpaces: Set<String>? = request.filter?.adSpaces

        // A null set means that dimension is not filtered, while an empty set is treated as
        // unusable input, so no query is made.
        if ((adTypes != null && adTypes.isEmpty()) || (adSpaces != null && adSpaces.isEmpty())) {
            XMediatorLogger.warning(category = Category.impressionMetrics) { emptyInputMessage() }
            return ThresholdValue.Missing
        }

        val filters = mutableSetOf<AdFilter>()

        adTypes?.let { filters.add(AdFilter.AdTypesFilter(it.toSet())) }
        adSpaces?.let { filters.add(AdFilter.AdSpacesFilter(it.toSet())) }

        when (val window = request.timeframe) {
            ImpressionTimeWindow.Session -> {
                filters.add(AdFilter.SessionIdFilter(evaluationContext.sessionId))
            }

            is ImpressionTimeWindow.Rolling -> {
                // The range ends at the evaluation time and reaches back by the window length; for
                // example, a timestamp of 10,000 ms and a 3,000 ms duration give a range from
                // 7,000 to 10,000.
                val startTime = evaluationContext.timestamp.time -
                    window.duration.inWholeMilliseconds
                filters.add(
                    AdFilter.DateRangeFilter(
                        startDate = startTime,
                        endDate = evaluationContext.timestamp.time
                    )
                )
            }

            // Adding no date or session filter here lets every stored record matching the other
            // filters count.
            ImpressionTimeWindow.Unlimited -> {
                // No timeframe filter needed
            }
        }

        val metricsValue = fetchMetrics(request, filters)

        XMediatorLogger.info(category = Category.impressionMetrics) { resultMessage(metricsValue, request) }
        return metricsValue
    }

    private suspend fun fetchMetrics(
        request: ImpressionMetricsRequest,
        filters: Set<AdFilter>
    ) = when (request.metricType) {
        // The count is narrowed to Int before it is widened to Double.
        ImpressionMetricType.CountAds -> ThresholdValue.Number(metricsSource.countAds(filters).toInt().toDouble())
        // The source value is divided by 1,000, so a value of 2,500 becomes 2.5; the sum variant
        // below passes the value through unscaled.
        ImpressionMetricType.AverageRevenue -> ThresholdValue.Number(metricsSource.revenue(filters) / 1_000.0)
        ImpressionMetricType.SumRevenue -> ThresholdValue.Number(metricsSource.revenue(filters))
        ImpressionMetricType.CountPurchases -> ThresholdValue.Number(
            metricsSource.countPurchases(filters).toLong() / 1_000.0
        )

        ImpressionMetricType.AverageLatency -> ThresholdValue.Number(
            metricsSource.averageLatency(filters)
        )

        ImpressionMetricType.ImpressionRatio -> ThresholdValue.Number(
            metricsSource.ratio(filters) / 1_000.0
        )

        else -> {
            // Any metric type not matched above is logged and reported as Missing instead of a
            // number.
            XMediatorLogger.warning(category = Category.impressionMetrics) { unhandledMessage(request) }
            ThresholdValue.Missing
        }
    }

    internal fun emptyInputMessage() = "Impression Metrics received empty adTypes or adSpaces"
    internal fun unhandledMessage(request: ImpressionMetricsRequest) =
        "Impression Metrics received unhandled ${request.metricType}"

    internal fun resultMessage(result: ThresholdValue, request: ImpressionMetricsRequest) =
        "Impression Metrics returned $result for ${request.metricType}"
}
