/*
 * Exposes the health check state plus suite-enabled and auto-badge flags as flows;
 * DefaultHealthCheckService derives all three from the gate state.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import kotlinx.coroutines.flow.Flow

internal interface HealthCheckService {
    fun observeState(): Flow<HealthCheckState>
    fun isHealthCheckEnabled(): Flow<Boolean>
    fun isAutoBadgeEnabled(): Flow<Boolean>
}
