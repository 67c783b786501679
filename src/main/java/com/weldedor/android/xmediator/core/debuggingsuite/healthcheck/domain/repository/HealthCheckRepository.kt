/*
 * Stores health check issues keyed by string, both as a current snapshot and as an observable
 * StateFlow, alongside an appended event list and a StateFlow init-failure flag; updateIssues
 * takes a fresh list and returns a keyed map.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import kotlinx.coroutines.flow.StateFlow

interface HealthCheckRepository {
    val issues: Map<String, HealthCheckIssueState>
    val issuesFlow: StateFlow<Map<String, HealthCheckIssueState>>
    val events: List<HealthCheckEvent>
    val initFailed: StateFlow<Boolean>

    fun updateIssues(latest: List<HealthCheckIssueState>): Map<String, HealthCheckIssueState>
    fun appendEvent(event: HealthCheckEvent)
    fun clear()
}
