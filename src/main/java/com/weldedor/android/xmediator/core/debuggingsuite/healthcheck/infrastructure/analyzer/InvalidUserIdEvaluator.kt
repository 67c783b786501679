/*
 * Flags a placeholder user id, passed either at SDK initialization or in a later user-properties
 * change, as one critical issue. evaluate scans the events in order and keeps the last placeholder
 * it sees. It returns null when no placeholder appears.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.UserPropertiesChangedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class InvalidUserIdEvaluator : CheckEvaluator {

    companion object {
        /**
         * Values are matched exactly, so other spellings or letter cases of these ids pass the
         * check.
         */
        private val placeholderUserIds = setOf(
            "user_id",
            "User_id",
            "user-id",
            "<your-user-id>",
            "<an-optional-unique-user-id>",
            "UserId",
            ""
        )
    }

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Holds the most recent placeholder seen. A later event with a non-placeholder id does not
        // reset it, so one earlier match is enough to report.
        var invalidUserId: String? = null

        for (event in events) {
            when (event) {
                is InitStartedEvent -> {
                    if (event.userId in placeholderUserIds) {
                        invalidUserId = event.userId
                    }
                }
                is UserPropertiesChangedEvent -> {
                    if (event.userId in placeholderUserIds) {
                        invalidUserId = event.userId
                    }
                }
                else -> {
                    // Ignore other events
                }
            }
        }

        // The Elvis return ends the check with null when no event matched; otherwise it yields a
        // non-null local for the evidence map.
        val detectedUserId = invalidUserId ?: return null

        // Evidence always has a single entry with count 1, however many events used a placeholder,
        // and it shows only the last such id.
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Invalid User ID",
            description = "Use a real userId in XMediator.initialize to unlock targeting/segmentation & capping features, or avoid setting a userId at all if you don't have one (use null).",
            evidence = listOf(
                HealthCheckIssueEvidence(
                    count = 1,
                    info = mapOf("userId" to detectedUserId)
                )
            )
        )
    }

    override val id: String
        get() = "invalid_user_id"
}
