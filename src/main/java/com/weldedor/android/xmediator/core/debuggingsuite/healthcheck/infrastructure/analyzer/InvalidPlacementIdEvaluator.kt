/*
 * Scans health-check events for load, isReady, show and create calls whose placement id is in a
 * fixed set of placeholder values, and reports them together as one critical issue. evaluate walks
 * the events once and passes each match to recordViolation. recordViolation tallies hits in a map
 * keyed by placement id, ad type and call name. Each tallied entry becomes one evidence item. When
 * nothing matches, evaluate returns null, meaning no issue.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdCreatedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsReadyCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class InvalidPlacementIdEvaluator : CheckEvaluator {

    companion object {
        /**
         * Only exact, case-sensitive matches are flagged: an id that merely contains one of these
         * values, or differs in case or spacing, is not.
         */
        private val placeholderPlacementIds = setOf(
            "<placement-id>",
            "[IOS_BANNER_ID]", "[ANDROID_BANNER_ID]",
            "[IOS_INTERSTITIAL_ID]", "[ANDROID_INTERSTITIAL_ID]",
            "[IOS_REWARDED_ID]", "[ANDROID_REWARDED_ID]",
            "[IOS_APP_OPEN_ID]", "[ANDROID_APP_OPEN_ID]",
            "[IOS_NATIVE_ID]", "[ANDROID_NATIVE_ID]",
            ""
        )
    }

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // The map keeps insertion order, so evidence appears in the order each placement, ad type
        // and call combination was first seen.
        val violationMap = mutableMapOf<String, PlacementViolation>()

        events.forEach { event ->
            when (event) {
                is LoadRequestedEvent -> {
                    if (event.placementId in placeholderPlacementIds) {
                        recordViolation(violationMap, event.placementId, event.adType, "load")
                    }
                }
                is IsReadyCheckedEvent -> {
                    // isReady and show events may carry no placement id; those events are skipped
                    // rather than treated as placeholders.
                    event.placementId?.let { placementId ->
                        if (placementId in placeholderPlacementIds) {
                            recordViolation(violationMap, placementId, event.adType, "isReady")
                        }
                    }
                }
                is AdShownEvent -> {
                    event.placementId?.let { placementId ->
                        if (placementId in placeholderPlacementIds) {
                            recordViolation(violationMap, placementId, event.adType, "show")
                        }
                    }
                }
                is AdCreatedEvent -> {
                    if (event.placementId in placeholderPlacementIds) {
                        recordViolation(violationMap, event.placementId, event.adType, "create")
                    }
                }
                else -> {
                    // Ignore other events
                }
            }
        }

        // Null means the check passed; a non-null state is returned only when at least one
        // placeholder use was recorded.
        if (violationMap.isEmpty()) {
            return null
        }

        // There is one evidence entry per distinct key. For example, two banner loads and one
        // banner show, all with "<placement-id>", give two entries with counts 2 and 1.
        val evidence = violationMap.values.map { violation ->
            HealthCheckIssueEvidence(
                count = violation.count,
                info = mapOf(
                    "placementId" to violation.placementId,
                    "adType" to violation.adType.longName,
                    "usedAt" to violation.apiCall
                )
            )
        }

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Invalid Placement ID",
            description = "Use a real placementId to show/load an ad. Placeholder values prevent proper ad delivery.",
            evidence = evidence
        )
    }

    private fun recordViolation(
        violationMap: MutableMap<String, PlacementViolation>,
        placementId: String,
        adType: AdType,
        apiCall: String
    ) {
        // The call name is part of the key, so the same placeholder used for load and for show is
        // reported separately rather than merged.
        val key = "${placementId}_${adType.value}_${apiCall}"
        // An existing tally is incremented through a data-class copy; an absent key starts a new
        // tally at 1.
        violationMap[key] = violationMap[key]?.copy(count = violationMap[key]!!.count + 1)
            ?: PlacementViolation(placementId, adType, apiCall, 1)
    }

    private data class PlacementViolation(
        val placementId: String,
        val adType: AdType,
        val apiCall: String,
        val count: Int
    )

    override val id: String
        get() = "invalid_placement_id"
}
