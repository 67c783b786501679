package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.EventTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Evaluator that detects event tracking attempts before SDK initialization completes.
 *
 * This evaluator identifies events tracked before init completion event,
 * which may cause events to be attributed incorrectly.
 *
 * @property id Unique evaluator identifier
 */
class EventsBeforeInitCompletionEvaluator : CheckEvaluator {

    override val id = "events_before_init_completion"
    /**
     * Kept across evaluate calls and never reset, so once any call has seen an init completion,
     * later calls compare against that first timestamp.
     */
    private var initTimestamp: Long? = null

    /**
     * Represents the violation of this check: an event tracked before SDK initialization completed.
     *
     * Used to track unique event occurrences that violated the init completion constraint.
     * Groups repeated violations of the same event type together.
     *
     * @property name Event name
     * @property count Number of times this event was tracked before init completion
     * @property firstSeen Timestamp when this event was first detected as a violation
     * @property properties Optional properties of the event (nullable; not all events have properties)
     */
    private data class Violation(
        val name: String,
        val count: Int,
        val firstSeen: Long,
        val properties: Map<String, Any?>?
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val violations = mutableMapOf<String, Violation>()

        for (event in events) {
            when (event) {
                is InitCompletedEvent -> {
                    // Only the first InitCompletedEvent sets the cutoff; later ones are ignored.
                    if (initTimestamp == null) {
                        initTimestamp = event.timestamp
                    }
                }
                is EventTrackedEvent -> {
                    // Before the cutoff is known, every tracked event counts regardless of its
                    // timestamp. After that, only timestamps strictly earlier than the cutoff
                    // count, so an event with the same timestamp passes.
                    if (initTimestamp == null || event.timestamp < initTimestamp!!) {
                        val name = event.name
                        // Violations are grouped by name alone, so the properties kept are those
                        // of the first occurrence in list order. Example: "a"@5, init@10, "a"@3,
                        // "b"@12 gives one entry for "a" with count 2 and firstSeen 3, and "b" is
                        // not reported.
                        val existing = violations[name]
                        if (existing != null) {
                            violations[name] = existing.copy(
                                count = existing.count + 1,
                                firstSeen = minOf(existing.firstSeen, event.timestamp)
                            )
                        } else {
                            violations[name] = Violation(
                                name = name,
                                count = 1,
                                firstSeen = event.timestamp,
                                properties = event.properties
                            )
                        }
                    }
                }
                else -> {}
            }
        }

        /**
         * No qualifying events means no issue is raised.
         */
        if (violations.isEmpty()) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "Event Tracked Before Initialization",
            description = "Avoid tracking events before the SDK is fully initialized. Wait for init completion to ensure events are correctly attributed.",
            evidence = violations.values.sortedBy { it.firstSeen }.map { violation ->
                HealthCheckIssueEvidence(
                    count = violation.count,
                    info = buildMap {
                        put("event", violation.name)
                        // The "properties" key is left out when the first occurrence carried none.
                        violation.properties?.let { props -> put("properties", props) }
                    }
                )
            }
        )
    }
}
