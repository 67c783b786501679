/*
 * Spots bursts of isAdSpaceCapped checks on ad spaces other than banner and native, and reports
 * them as a warning. evaluate first groups capped-check and ad-shown events by ad space and ad
 * type, keeping event order within each group. It then slides a fixed-size window over each group.
 * It counts windows made only of checks whose timestamps stay within timeWindowMs of the window's
 * first check. Each group with at least one hit becomes one evidence entry.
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

/**
 * Detects polling on isAdSpaceCapped that should be replaced with a capping close to show attempts.
 * This does not evaluate BANNER or NATIVE ad spaces.
 */
internal class IsCappedPollingEvaluator(
    private val pollingThreshold: Int = 8,
    private val timeWindowMs: Long = 10_000
) : CheckEvaluator {

    override val id: String = "is_capped_polling"

    /**
     * A null ad space is a valid key, so checks without an ad space are grouped together per ad
     * type.
     */
    private data class GroupId(val adSpace: String?, val adType: AdType)

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val sequences = mutableMapOf<GroupId, MutableList<HealthCheckEvent>>()

        fun addEvent(groupId: GroupId, event: HealthCheckEvent) {
            sequences.getOrPut(groupId) { mutableListOf() }.add(event)
        }

        events.forEach { event ->
            when (event) {
                is IsAdSpaceCappedCheckedEvent -> {
                    val groupId = GroupId(event.adSpace, event.adType)
                    addEvent(groupId, event)
                }
                is AdShownEvent -> addEvent(GroupId(event.adSpace, event.adType), event)
                else -> Unit
            }
        }

        val evidences = mutableListOf<HealthCheckIssueEvidence>()
        /**
         * Banner and native groups are still collected above but are skipped here.
         */
        sequences.forEach { (groupId, seq) ->
            if (groupId.adType == AdType.BANNER || groupId.adType == AdType.NATIVE) return@forEach
            val adSpace = groupId.adSpace
            val adType: AdType = groupId.adType
            var detected = 0
            val placements = mutableSetOf<String?>()
            // sliding windows of size pollingThreshold
            val windows = if (seq.size < pollingThreshold) emptyList() else
                (0..seq.size - pollingThreshold).map { seq.subList(it, it + pollingThreshold) }
            // Windows overlap. With the default threshold of 8, ten consecutive checks within the
            // time limit yield windows starting at 0, 1 and 2, so one burst counts 3 times.
            windows.forEach windows@{ window ->
                var firstCheckTs: Long? = null
                var allChecksAndNoShow = true
                for (e in window) {
                    // A window only ever holds checks and shows. A show anywhere in the window
                    // means the checks led to a show attempt, so the window is not counted.
                    when (e) {
                        is IsAdSpaceCappedCheckedEvent -> if (firstCheckTs == null) {
                            firstCheckTs = e.timestamp
                        } else {
                            // The gap is measured from the window's first check, not between
                            // neighbours. With the defaults, checks at 0 ms and 10001 ms in one
                            // window drop that window.
                            val delta = e.timestamp - requireNotNull(firstCheckTs)
                            if (delta > timeWindowMs) return@windows
                        }
                        is AdShownEvent -> { allChecksAndNoShow = false; break }
                        else -> {}
                    }
                }
                // Reached only when no check exceeded the time limit, because such windows return
                // early.
                if (allChecksAndNoShow) {
                    detected++
                    window.forEach { placements.add((it as? AdShownEvent)?.placementId) }
                }
            }
            // A missing adSpace or placement is written as the text "(null)", and the placements
            // are joined into one comma-separated string.
            if (detected > 0) {
                evidences.add(
                    HealthCheckIssueEvidence(
                        count = detected,
                        info = mapOf(
                            "adSpace" to (adSpace ?: "(null)"),
                            "adType" to adType.longName,
                            "placements" to placements.map { it ?: "(null)" }.toSet().joinToString(", ")
                        )
                    )
                )
            }
        }

        if (evidences.isEmpty()) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "isAdSpaceCapped Polling Detected",
            description = "Avoid spamming isAdSpaceCapped; check capping close to show attempts instead of polling continuously.",
            evidence = evidences
        )
    }
}
