/*
 * Reports an info-level issue when isInitialized is checked many times in quick succession.
 * evaluate keeps only the timestamps of those checks and slides a window of pollingThreshold
 * consecutive checks over them. It counts each window whose first and last timestamps are at most
 * timeWindowMs apart, and that count becomes the single evidence entry.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsInitializedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects polling on isInitialized that should be replaced by waiting for the initialized callback.
 */
internal class IsInitializedPollingEvaluator(
    private val pollingThreshold: Int = 8,
    private val timeWindowMs: Long = 10_000
) : CheckEvaluator {

    override val id: String = "is_initialized_polling"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Timestamps of the IsInitializedCheckedEvent entries, in event order
        val ts = events.mapNotNull { ev -> (ev as? IsInitializedCheckedEvent)?.timestamp }

        // Sliding windows of size pollingThreshold
        val windows = if (ts.size < pollingThreshold) emptyList() else (0..ts.size - pollingThreshold)
            .map { ts.subList(it, it + pollingThreshold) }

        var detected = 0
        // Windows overlap, so one burst counts several times. With the defaults, 10 checks one
        // second apart give three windows, each spanning 7000 ms, so detected is 3.
        for (window in windows) {
            val first = window.firstOrNull() ?: continue
            val last = window.lastOrNull() ?: continue
            // The limit is inclusive: with the defaults, a window spanning exactly 10000 ms still
            // counts. Only the endpoints are compared, so events of other types between the checks
            // do not matter here.
            if (last - first <= timeWindowMs) {
                // The window contains only isInitialized checks
                detected++
            }
        }

        if (detected <= 0) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.INFO,
            title = "isInitialized Polling Detected",
            description = "Avoid spamming isInitialized; wait for initialization callback instead of polling continuously.",
            evidence = listOf(
                HealthCheckIssueEvidence(
                    count = detected,
                    info = emptyMap()
                )
            )
        )
    }
}
