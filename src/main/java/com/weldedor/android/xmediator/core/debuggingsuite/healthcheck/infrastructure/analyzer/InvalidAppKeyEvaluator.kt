/*
 * Scans the event list for init-start events whose app key belongs to a fixed set of placeholder
 * values and, if any matched, reports one critical issue naming that key. The set is public and
 * only read inside evaluate, and no state survives between calls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Evaluator that detects invalid app keys in the initialization event.
 *
 * @property id Unique evaluator identifier
 */
class InvalidAppKeyEvaluator : CheckEvaluator {

    override val id = "invalid_app_key"

    /**
     * Matching is exact and case-sensitive, so a key with extra whitespace or different casing is
     * not flagged.
     */
    val appKeys = setOf(
        "<your-app-key>",
        "appKey",
        "[YOUR_IOS_APP_KEY_HERE]",
        "[YOUR_ANDROID_APP_KEY_HERE]",
        "[YOUR_APP_KEY_HERE]",
        "",
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Holds the last matching key and stays null when nothing matched.
        var appKeyValue: String? = null

        for (event in events) {
            when (event) {
                is InitStartedEvent -> {
                    val appKey = event.appKey
                    // A null key is skipped, and a key outside the set keeps any earlier match.
                    // With keys "appKey" and then a real key, the result still reports "appKey".
                    if (appKey != null && appKey in appKeys) {
                        appKeyValue = appKey
                    }
                }

                else -> {}
            }
        }

        // No match means no issue is raised.
        if (appKeyValue == null) {
            return null
        }

        // The evidence count is always 1, even when several init-start events matched.
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Invalid App Key",
            description = "Use a real appKey in XMediator.initialize to ensure proper SDK functionality and ad delivery.",
            evidence = listOf(
                HealthCheckIssueEvidence(
                    count = 1,
                    info = mapOf(
                        "app_key" to appKeyValue
                    )
                )
            )
        )
    }
}
