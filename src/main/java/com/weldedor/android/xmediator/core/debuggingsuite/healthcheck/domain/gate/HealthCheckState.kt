package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckFailedIssues
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * What the health check shows: the current issues, or that the SDK's init failed (then the only
 * issue is the init failure). Written from its callers.
 */
sealed class HealthCheckState {
    abstract val issues: Map<String, HealthCheckIssueState>

    data class Ready(override val issues: Map<String, HealthCheckIssueState> = emptyMap()) : HealthCheckState()

    data class InitFailed(override val issues: Map<String, HealthCheckIssueState> = HealthCheckFailedIssues.ISSUES) :
        HealthCheckState()

    companion object {
        fun of(issues: Map<String, HealthCheckIssueState>, initFailed: Boolean): HealthCheckState =
            if (initFailed) InitFailed() else Ready(issues)
    }
}
