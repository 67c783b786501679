/*
 * Flags ad shows of every type except banner and native that were not preceded by a tracked ad
 * opportunity for the same ad space and type, and counts them per ad type. Evaluate walks the
 * events in list order. Each tracked opportunity updates adSpaceStates, and each show is checked
 * against it. adSpaceStates lives on the instance, so an opportunity tracked in one evaluate call
 * still counts in later calls, while the evidence counts start fresh on each call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdOpportunityTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class AdOpportunityTrackingEvaluator : CheckEvaluator {

    /**
     * Holds the most recent tracked opportunity time for a key and the time of the first show
     * after it; a null lastShown means that opportunity has not yet been used by a show.
     */
    data class AdSpaceData(val lastTracked: Long, val lastShown: Long? = null)
    data class Id(val adSpace: String?, val adType: AdType)

    private val adSpaceStates = mutableMapOf<Id, AdSpaceData>()

    override val id: String = "ad_opportunity_tracking"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val evidences = mutableMapOf<AdType, Int>()

        // Events are processed in order so that shows are matched against the latest tracked opportunity
        events.forEach { event ->
            if (event is AdShownEvent) {
                if (event.adType == AdType.BANNER || event.adType == AdType.NATIVE) {
                    return@forEach
                }
                val currentId = Id(event.adSpace, event.adType)
                val currentState: AdSpaceData? = adSpaceStates[currentId]
                // A show with no tracked opportunity at all for its key counts as one piece of
                // evidence.
                if (currentState == null) {
                    evidences[event.adType] = (evidences[event.adType] ?: 0).inc()
                } else if (event.timestamp >= currentState.lastTracked) {
                    if (currentState.lastShown != null) {
                        evidences[event.adType] = (evidences[event.adType] ?: 0).inc()
                    } else {
                        adSpaceStates[currentId] = currentState.copy(lastShown = event.timestamp)
                    }
                }
            } else if (event is AdOpportunityTrackedEvent) {
                if (event.adType == AdType.BANNER || event.adType == AdType.NATIVE) {
                    return@forEach
                }
                val id = Id(event.adSpace, event.adType)
                val record = adSpaceStates[id]
                // Only a strictly newer tracking replaces the record, and the new record has a
                // null lastShown, so it covers the next show again; an equal or older timestamp
                // leaves the record as is.
                if (record == null || event.timestamp > record.lastTracked) {
                    adSpaceStates[id] = AdSpaceData(event.timestamp)
                }
            }
        }

        // A null result means every counted show had a matching opportunity; otherwise there is
        // one evidence entry per ad type with its count.
        if (evidences.isEmpty()) return null
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.INFO,
            title = "Ad Opportunity Tracking",
            description = "Call trackAdOpportunity when you would have shown an ad to have reliable and robust " +
                "analytics data.",
            evidence = evidences.map { (adType, count) ->
                HealthCheckIssueEvidence(
                    count = count,
                    info = mapOf("adType" to adType.longName)
                )
            }
        )
    }
}
