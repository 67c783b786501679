/*
 * Reports purchases tracked before SDK initialization finished as a critical health-check issue.
 * Events are scanned in list order: the first InitCompletedEvent fixes the init time, and each
 * purchase seen before any init event, or stamped earlier than it, counts as early. Early
 * purchases are merged per identifier into Violation records, which become evidence ordered by
 * earliest occurrence. With no violations, no issue is returned.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.PurchaseTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

class PurchasesBeforeInitCompletionEvaluator : CheckEvaluator {
    override val id = "purchases_before_init_completion"
    /**
     * Set only once, from the first InitCompletedEvent, and kept on the instance, so a later
     * evaluate call still compares purchases against the init time found by an earlier call.
     */
    private var initTimestamp: Long? = null

    /**
     * One entry per purchase identifier: count is the number of early purchases, firstSeen the
     * smallest timestamp among them, and price comes from the first such purchase in list order.
     */
    data class Violation(
        val identifier: String,
        val price: String,
        val count: Int,
        val firstSeen: Long,
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Group purchases by identifier, accumulating count and earliest timestamp
        val violations = mutableMapOf<String, Violation>()

        for (event in events) {
            when (event) {
                is InitCompletedEvent -> {
                    if (initTimestamp == null) {
                        initTimestamp = event.timestamp
                    }
                }

                is PurchaseTrackedEvent -> {
                    val initTime = initTimestamp
                    // A purchase that comes before the init event in list order counts even if its
                    // timestamp is later, because initTimestamp is still null at that point.
                    if (initTime == null || event.timestamp < initTime) {
                        // Purchases with neither sku nor name are all merged into one "unknown"
                        // entry.
                        val identifier = event.sku ?: event.name ?: "unknown"
                        val price = event.price
                        val timestamp = event.timestamp

                        val existing = violations[identifier]
                        // Example: with init at 10, purchases of sku "a" at 5 and then at 3 give
                        // count 2 and firstSeen 3, while price stays the one from the purchase at
                        // 5.
                        violations[identifier] =
                            existing?.copy(
                                count = existing.count + 1,
                                firstSeen = minOf(existing.firstSeen, timestamp),
                            ) ?: Violation(
                                identifier = identifier,
                                price = price,
                                count = 1,
                                firstSeen = timestamp,
                            )
                    }
                }

                else -> {
                    // ignore
                }
            }
        }

        if (violations.isEmpty()) {
            return null
        }

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Purchase Tracked Before Initialization",
            description = "Avoid tracking purchases before SDK initialization. Wait for init completion to assure purchases are correctly attributed to the correct user.",
            evidence = violations.values.sortedBy { it.firstSeen }.map { v ->
                HealthCheckIssueEvidence(
                    count = v.count,
                    info =
                        mapOf(
                            "purchase" to v.identifier,
                            "price" to v.price,
                        ),
                )
            },
        )
    }
}
