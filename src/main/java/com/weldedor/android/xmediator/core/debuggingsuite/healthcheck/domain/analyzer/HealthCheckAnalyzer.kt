package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/** Runs the health-check rules over the recorded events. Written from its implementation and callers. */
interface HealthCheckAnalyzer {
    fun analyze(events: List<HealthCheckEvent>): List<HealthCheckIssueState>
}
