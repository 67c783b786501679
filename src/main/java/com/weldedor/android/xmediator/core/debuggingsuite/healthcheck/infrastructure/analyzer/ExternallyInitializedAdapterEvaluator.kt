package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdapterAlreadyInitializedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Evaluator that detects adapters that were already initialized
 * instead of being initialized by XMediator.
 *
 * Letting XMediator manage adapter initialization is the recommended
 * pattern.
 *
 * @property id Unique evaluator identifier
 */
class ExternallyInitializedAdapterEvaluator : CheckEvaluator {

    override val id = "adapter_externally_initialized"

    /**
     * Aggregates repeated detections of the same adapter being already initialized.
     *
     * @property name Adapter name
     * @property count Number of times this adapter was detected as already initialized
     * @property firstSeen Timestamp of the first detection
     */
    private data class AdapterViolation(
        val name: String,
        val count: Int,
        val firstSeen: Long,
    )

    /**
     * Every call starts from an empty map, so only the events passed in are counted.
     */
    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val violations = mutableMapOf<String, AdapterViolation>()

        for (event in events) {
            if (event is AdapterAlreadyInitializedEvent) {
                // Grouped by adapter name. firstSeen keeps the earliest timestamp even when events
                // arrive out of order, so "x"@20 then "x"@7 gives count 2 and firstSeen 7.
                val existing = violations[event.name]
                if (existing != null) {
                    violations[event.name] = existing.copy(
                        count = existing.count + 1,
                        firstSeen = minOf(existing.firstSeen, event.timestamp)
                    )
                } else {
                    violations[event.name] = AdapterViolation(
                        name = event.name,
                        count = 1,
                        firstSeen = event.timestamp
                    )
                }
            }
        }

        /**
         * Returns null when no adapter reported being already initialized.
         */
        if (violations.isEmpty()) return null

        /**
         * Evidence has one entry per adapter, ordered by earliest detection.
         */
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Adapter Initialized Before XMediator",
            description = "One or more mediation/network adapters were initialized before XMediator's " +
                "initialization. This can cause undefined behavior and should be avoided. " +
                "Let XMediator initialize other mediation SDKs directly.",
            evidence = violations.values.sortedBy { it.firstSeen }.map { violation ->
                HealthCheckIssueEvidence(
                    count = violation.count,
                    info = buildMap {
                        put("adapter", violation.name)
                        // The earliest timestamp is exposed in the report as well as being used
                        // for ordering.
                        put("firstSeen", violation.firstSeen)
                    }
                )
            }
        )
    }
}
