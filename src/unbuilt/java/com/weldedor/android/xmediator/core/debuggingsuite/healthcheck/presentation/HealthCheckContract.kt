/*
 * Contract between the health-check screen and its state holder: the flows the screen collects,
 * the user actions it forwards and its teardown call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.HealthCheckShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import kotlinx.coroutines.flow.Flow

interface HealthCheckContract {
    val uiState : Flow<HealthCheckUiState>
    val shareInfo : Flow<HealthCheckShareInfo>
    val isAutoBadgeEnabled: Flow<Boolean>
    val isHealthCheckEnabled: Flow<Boolean>
    /**
     * Typed with a star projection, so collectors can read its elements only as Any?.
     */
    val healthCheckSummary: Flow<*>

    fun onClicked(type: IssueSection.Type)
    fun onShareClicked()
    fun onCleared()
}
