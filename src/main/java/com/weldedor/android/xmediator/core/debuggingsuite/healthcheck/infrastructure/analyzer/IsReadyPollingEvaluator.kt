/*
 * Detects isReady polling by grouping isReady, shown and closed events per placement and ad type,
 * then sliding a fixed-size window over each group's events in input order. A window counts as a
 * violation when it holds no shown or closed event and every isReady in it falls within
 * timeWindowMs of the window's first isReady. Each group with at least one violating window adds
 * one evidence entry, and the issue is returned only if some group produced evidence.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdClosedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsReadyCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Flags aggressive polling of isReady without interleaved lifecycle (shown/closed).
 */
class IsReadyPollingEvaluator(
    private val pollingThreshold: Int = 8,
    private val timeWindowMs: Long = 10_000L,
) : CheckEvaluator {

    /**
     * Stable identifier copied into the returned issue state.
     */
    override val id = "is_ready_polling"

    /**
     * Grouping key. A null placementId forms its own group, separate from every named placement.
     */
    data class GroupId(val placementId: String?, val adType: AdType) {}

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Each group's list keeps the order of the input list; it is never sorted by timestamp
        // here.
        val byTarget = mutableMapOf<GroupId, MutableList<HealthCheckEvent>>()
        events.forEach { e ->
            val key = when (e) {
                is IsReadyCheckedEvent -> GroupId(e.placementId, e.adType)
                is AdShownEvent -> GroupId(e.placementId, e.adType)
                is AdClosedEvent -> GroupId(e.placementId, e.adType)
                else -> null
            }
            // Events of any other type are ignored, so they never enter a window.
            if (key != null) byTarget.getOrPut(key) { mutableListOf() }.add(e)
        }

        val evidences = mutableListOf<HealthCheckIssueEvidence>()
        byTarget.forEach { (tKey, timeline) ->
            // Sliding windows of pollingThreshold consecutive events, step 1
            val spans = if (timeline.size < pollingThreshold) {
                emptyList()
            } else {
                val spanList = ArrayList<List<HealthCheckEvent>>()
                // The windows overlap, each one event further on. For example, 10 events with a
                // threshold of 8 give starts 0, 1 and 2, so there are three windows.
                for (start in 0..timeline.size - pollingThreshold) {
                    spanList.add(timeline.subList(start, start + pollingThreshold))
                }
                spanList
            }
            var violations = 0
            spans.forEach { window ->
                var firstPollTs: Long? = null
                // A window starts out as a violation. A shown or closed event clears it, and so
                // does an isReady more than timeWindowMs after the window's first isReady.
                var shouldViolate = true
                window.forEach { e ->
                    when (e) {
                        is IsReadyCheckedEvent -> {
                            // The gap is measured from the window's first isReady, not from the
                            // previous event.
                            if (firstPollTs == null) firstPollTs = e.timestamp
                            else if (e.timestamp - firstPollTs!! <= timeWindowMs) {

                            } else shouldViolate = false
                        }
                        is AdShownEvent, is AdClosedEvent -> shouldViolate = false
                        else -> {}
                    }
                }
                // Overlapping windows are each counted. For example, 10 back-to-back polls within
                // the time span with a threshold of 8 report a count of 3.
                if (shouldViolate) violations++
            }
            if (violations > 0) {
                // Evidence shows a null placement as "(null)" and the ad type by its longName.
                evidences += HealthCheckIssueEvidence(
                    count = violations,
                    info = mapOf(
                        "placementId" to (tKey.placementId ?: "(null)"),
                        "adType" to tKey.adType.longName,
                    ),
                )
            }
        }

        // Returns null when no group has a violating window.
        return if (evidences.isEmpty()) null else HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "isReady Polling Detected",
            description = "Avoid spamming isReady; rely on listeners to know when ads are ready.",
            evidence = evidences,
        )
    }
}
