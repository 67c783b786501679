/*
 * Domain snapshot of a health check: the gate state label, the generation time and the issues at
 * that moment.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal data class HealthCheckReport(
    val state: String,
    val generatedAt: Long,
    val issues: List<HealthCheckIssueState>
)
