/*
 * Supplies a HealthCheckContract that does nothing. Every flow is a MutableStateFlow fixed at a
 * neutral start value: empty UI state, share info from a fresh Ready state, a success summary of
 * three zeros, and both switches off. Every callback ignores its call. No code here updates these
 * flows, so collectors only ever see these initial values.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.HealthCheckShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.IssueSection

internal class HealthCheckNotInitialized : HealthCheckContract {
    override val uiState = kotlinx.coroutines.flow.MutableStateFlow(HealthCheckUiState.empty())
    override val shareInfo = kotlinx.coroutines.flow.MutableStateFlow(
        HealthCheckShareInfo.from(HealthCheckState.Ready())
    )
    /**
     * The explicit type argument types the flow as HealthCheckSummaryUi rather than as the
     * narrower Success.
     */
    override val healthCheckSummary = kotlinx.coroutines.flow.MutableStateFlow<HealthCheckSummaryUi>(
        HealthCheckSummaryUi.Success(0, 0, 0),
    )
    override val isHealthCheckEnabled = kotlinx.coroutines.flow.MutableStateFlow(false)
    override val isAutoBadgeEnabled = kotlinx.coroutines.flow.MutableStateFlow(false)
    override fun onClicked(type: IssueSection.Type) { /* No-op */ }
    override fun onShareClicked() { /* No-op */ }
    override fun onCleared() { /* No-op */ }
}
