/*
 * Warns when a simplified-API interstitial, rewarded or app-open placement was loaded manually
 * more than once. Load requests are tallied per placement and ad type, and keys with a count above
 * one become violations, each turned into one evidence entry. The whole check is skipped unless
 * its toggle is on.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

class SingleLoadForSimplifiedAdsEvaluator : CheckEvaluator {
    override val id = "single_load_for_simplified_ads"

    /**
     * Counting key: the same placement id under two ad types is tallied separately.
     */
    private data class Id(
        val placementId: String,
        val adType: AdType,
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        /**
         * Returning null here gives no issue at all, the same result as a clean event list.
         */
        if (!XMediatorToggles.isSingleLoadForSimplifiedAdsEvaluatorEnabled) return null

        val loadCalls = mutableMapOf<Id, Int>()
        events.filterIsInstance<LoadRequestedEvent>()
            .forEach { event ->
                if (event.sdkInterface == SdkInterface.Simplified &&
                    (event.adType == AdType.INTERSTITIAL || event.adType == AdType.REWARDED || event.adType == AdType.APP_OPEN)
                ) {
                    val id = Id(event.placementId, event.adType)
                    // Example: three Simplified loads of placement "p" as INTERSTITIAL give that
                    // key a count of 3; banners and non-simplified loads never reach this line.
                    loadCalls[id] = loadCalls.getOrElse(id) { 0 } + 1
                }
            }

        /**
         * One load per key is allowed, so only keys loaded twice or more survive the filter.
         */
        val violations =
            loadCalls
                .filter { (_, count) -> count > 1 }
                .toMap()

        if (violations.isEmpty()) return null

        /**
         * The evidence count is the total number of loads for the key, including the first allowed
         * one. Entries follow the order in which each key was first loaded, since mutableMapOf and
         * Map.filter keep insertion order.
         */
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "Multiple load calls for simplified API",
            description =
                "The simplified API automatically manages ad loading for you. " +
                    "After an ad is closed, dismissed, or fails to show, the SDK will auto-load the next ad. " +
                    "Only the first manual load call is required, any other new call can cause redundant requests. " +
                    "Keep one publisher-initiated load per placement per app session.",
            evidence =
                violations.map { (id, count) ->
                    HealthCheckIssueEvidence(
                        count = count,
                        info = mapOf("placementId" to id.placementId, "adType" to id.adType.longName),
                    )
                },
        )
    }
}
