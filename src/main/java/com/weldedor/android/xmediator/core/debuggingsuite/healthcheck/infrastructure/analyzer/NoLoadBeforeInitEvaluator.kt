/*
 * Reports ad load requests made before SDK initialization completed, as one critical issue. A
 * single pass records the first init-completed timestamp and checks each load request against the
 * value known at that point. Violations are merged per placement and ad type, then emitted as
 * evidence sorted by first occurrence.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects if any LoadRequestedEvent happens before the first InitCompletedEvent in the session.
 * Produces an evidence per target (placementId+adType) aggregating count and time window.
 */
internal class NoLoadBeforeInitEvaluator : CheckEvaluator {
    /**
     * Held on the instance, not per call. Once set, later evaluate calls compare loads against
     * this first init time even when their event list has no init event.
     */
    private var initCompletedAt: Long? = null
    override val id: String = "no_load_before_init"

    /**
     * Running aggregate for one placement and ad type: how many loads were seen and the earliest
     * and latest timestamps among them.
     */
    private data class Violation(
        val placementId: String,
        val adType: AdType,
        val count: Int,
        val firstSeen: Long,
        val lastSeen: Long,
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Single pass: detect first init and collect violations BEFORE init
        val violations = mutableMapOf<String, Violation>()
        events.forEach { event ->
            when (event) {
                is InitCompletedEvent -> if (initCompletedAt == null) {
                    initCompletedAt = event.timestamp
                }
                is LoadRequestedEvent -> {
                    val init = initCompletedAt
                    // Exclude violations AT the same timestamp as InitCompletedEvent
                    if (init == null || event.timestamp < init) {
                        // The merge key joins placementId and the ad type's value, so repeated
                        // loads for the same target collapse into one Violation.
                        val key = "${event.placementId}_${event.adType.value}"
                        val current = violations[key]
                        // Merging keeps min and max rather than first and last, so loads listed
                        // out of timestamp order still give the true span.
                        val updated = current?.copy(
                            count = current.count + 1,
                            firstSeen = minOf(current.firstSeen, event.timestamp),
                            lastSeen = maxOf(current.lastSeen, event.timestamp)
                        ) ?: Violation(
                            placementId = event.placementId,
                            adType = event.adType,
                            count = 1,
                            firstSeen = event.timestamp,
                            lastSeen = event.timestamp
                        )
                        violations[key] = updated
                    }
                }
                else -> {}
            }
        }
        /**
         * No pre-init loads means no issue.
         */
        if (violations.isEmpty()) return null

        /**
         * Evidence order follows each target's earliest offending load.
         */
        val evidences = violations.values
            .sortedBy { it.firstSeen }
            .map { v ->
                HealthCheckIssueEvidence(
                    count = v.count,
                    info = mapOf(
                        "placementId" to v.placementId,
                        "adType" to v.adType.longName,
                        "firstSeen" to v.firstSeen,
                        "lastSeen" to v.lastSeen,
                    )
                )
            }

        /**
         * Severity is CRITICAL here, unlike the WARNING used for the polling and properties
         * checks.
         */
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Ad Load Before Initialization",
            description = "Ad loads were requested before the SDK initialization completed. This can lead to failed ad requests and poor user experience.",
            evidence = evidences
        )
    }
}
