/*
 * Describes one health check issue; evidence is an empty list when none is given.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

data class HealthCheckIssueState(
    val id: String,
    val severity: HealthCheckIssueSeverity,
    val title: String,
    val description: String,
    val evidence: List<HealthCheckIssueEvidence> = emptyList(),
)
