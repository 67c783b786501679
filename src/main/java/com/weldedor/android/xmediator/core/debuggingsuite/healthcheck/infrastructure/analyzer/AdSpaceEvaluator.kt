/*
 * Checks how shows use ad spaces, keyed in the evidence by placement id and ad type. A show with a
 * null or empty ad space is counted as missing, for every ad type. A show whose ad space has never
 * appeared in a capped check is counted as unchecked, except for banner and native. cappedAdSpaces
 * is kept on the instance, so a check recorded in an earlier evaluate call still applies, but
 * within one call a check covers only the shows that come after it in the list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsAdSpaceCappedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class AdSpaceEvaluator : CheckEvaluator {

    /**
     * This is the evidence key, and placement holds the show's placementId rather than its ad
     * space, so shows in different ad spaces with the same placement and type add up to one count.
     */
    private data class Id(val placement: String?, val type: AdType)

    private val cappedAdSpaces = mutableSetOf<String>()

    override val id: String = "ad_spaces"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val missingAdSpaces = mutableMapOf<Id, Int>()
        val capppedAdSpacesNotChecked = mutableMapOf<Id, Int>()

        events.forEach { event ->
            when (event) {
                is AdShownEvent -> {
                    if (event.adSpace == null || event.adSpace.isEmpty()) {
                        val id = Id(event.placementId, event.adType)
                        missingAdSpaces[id] = (missingAdSpaces[id] ?: 0).inc()
                    } else if (!cappedAdSpaces.contains(event.adSpace)) {
                        if (event.adType == AdType.BANNER || event.adType == AdType.NATIVE) {
                            return@forEach
                        }
                        val id = Id(event.placementId, event.adType)
                        capppedAdSpacesNotChecked[id] = (capppedAdSpacesNotChecked[id] ?: 0).inc()
                    }
                }
                is IsAdSpaceCappedCheckedEvent -> {
                    cappedAdSpaces.add(event.adSpace)
                }
            }
        }

        // Only one issue is returned: missing ad spaces take priority, and the capping issue,
        // which has its own id rather than this evaluator's, appears only when no ad space was
        // missing.
        return if (missingAdSpaces.isNotEmpty()) {
            HealthCheckIssueState(
                id = id,
                severity = HealthCheckIssueSeverity.INFO,
                title = "Ad Spaces",
                description = "Include an ad space when showing ads, you get to use `isAdSpaceCapped` to respect " +
                    "pacing.",
                evidence = missingAdSpaces.toEvidences()
            )
        } else if (capppedAdSpacesNotChecked.isNotEmpty()) {
            HealthCheckIssueState(
                id = "ad_spaces_capping",
                severity = HealthCheckIssueSeverity.INFO,
                title = "Capping",
                description = "Include an ad space when showing ads and rely on `isAdSpaceCapped` to respect pacing.",
                evidence = capppedAdSpacesNotChecked.toEvidences()
            )
        } else {
            null
        }
    }

    /**
     * A null placement is written as "(null)" so the info map holds only strings.
     */
    private fun Map<Id, Int>.toEvidences() = map { (id, count) ->
        HealthCheckIssueEvidence(
            count = count,
            info = mapOf(
                "adType" to id.type.longName,
                "placementId" to (id.placement ?: "(null)")
            )
        )
    }
}
