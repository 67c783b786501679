/*
 * Holds a lookup of predefined issue states keyed by their id; its single critical entry reports a
 * failed init and carries no evidence, because the state's evidence defaults to empty.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

object HealthCheckFailedIssues {
    const val INIT_FAILED_ISSUE_ID = "init_failed"

    val ISSUES = mapOf(
        INIT_FAILED_ISSUE_ID to HealthCheckIssueState(
            id = INIT_FAILED_ISSUE_ID,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Init failed",
            description = "We can't check the overall health when the first step has already failed. " +
                    "Please look into it to fix the issue."
        )
    )
}
