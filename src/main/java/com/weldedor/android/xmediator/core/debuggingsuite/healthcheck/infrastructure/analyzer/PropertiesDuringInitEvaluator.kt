/*
 * Warns when user properties change between init start and init end. The init bounds are collected
 * in one pass, together with every property-change event, and stored on the instance. The changes
 * are then filtered to that interval. All matches are summarised in a single evidence entry.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.UserPropertiesChangedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects user properties changes that happen DURING initialization (between InitStartedEvent and InitCompletedEvent).
 * Provides context about when the changes occurred for better debugging.
 */
class PropertiesDuringInitEvaluator : CheckEvaluator {
    override val id = "properties_during_init"

    /**
     * Every InitStartedEvent overwrites this, so the last start seen wins. The value also persists
     * across evaluate calls.
     */
    private var initStartedAt: Long? = null
    /**
     * Only the first completion or failure is kept, including across calls. A later start can
     * therefore end up after the stored end, which leaves the interval empty.
     */
    private var initEndedAt: Long? = null

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val properties = mutableListOf<UserPropertiesChangedEvent>()
        events.forEach { event ->
            when (event) {
                is InitStartedEvent -> initStartedAt = event.timestamp
                is InitCompletedEvent, is InitFailedEvent -> if (initEndedAt == null) {
                    initEndedAt = event.timestamp
                }
                is UserPropertiesChangedEvent -> properties.add(event)
                else -> {}
            }
        }

        // Without any recorded init start there is nothing to compare against, so no issue is
        // reported.
        val start = initStartedAt ?: return null
        val end = initEndedAt

        val duringInit = properties.filter { evt ->
            val afterOrAtStart = evt.timestamp >= start
            // While init has not ended, every change at or after the start counts. The end itself
            // is exclusive: with an end of 50, a change at 50 is not counted.
            val beforeEnd = end == null || evt.timestamp < end
            afterOrAtStart && beforeEnd
        }
        if (duringInit.isEmpty()) return null

        // First and last come from list order, not from the smallest and largest timestamps.
        val first = duringInit.first()
        val evidence = HealthCheckIssueEvidence(
            count = duringInit.size,
            info = buildMap {
                put("firstSeen", first.timestamp)
                put("lastSeen", duringInit.last().timestamp)
                // userId and customProperties are taken from the first matching change only, and
                // are added only when non-null.
                first.userId?.let { put("userId", it) }
                first.customProperties?.let { put("customProperties", it) }
            }
        )

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "Properties Changed During Initialization",
            description = "Avoid changing user properties during SDK initialization. Wait for init completion to ensure properties are correctly applied.",
            evidence = listOf(evidence)
        )
    }
}
