/*
 * Sends the SDK's measurements of itself to the metrics endpoint, one HTTP post per metric, each
 * in its own coroutine.
 */
package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Posts each metric to the config's metrics endpoint (when it names one) until [stop]. */
internal class MetricsTelemetryTracker(
    private val endpointUrl: String?,
    private val api: EventTelemetryApi,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("MetricsTelemetryTracker"),
) {
    private val logger = CXLogger.forComponent("MetricsTelemetryTracker")

    fun track(metric: TelemetryMetric) {
        logger.d("metric: ${metric.name}")
        // Without an endpoint, the metric is only logged.
        val url = endpointUrl ?: return
        scope.launch { api.post(url, listOf(metric.toJson())) }
    }

    fun stop() {
        // After cancel, posts already running are cancelled, and later launches do not start.
        scope.cancel()
    }
}
