/*
 * Turns the gate resolver's state and the repository's issue and init-failure flows into a health
 * check state and two on/off flags, one for the debugging suite and one for the auto badge. Each
 * call builds a new flow that drops consecutive duplicate values. Issue data shapes the output
 * only while the gate is Enabled.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal class DefaultHealthCheckService(
    private val repository: HealthCheckRepository,
    private val gateResolver: HealthCheckGateResolver,
) : HealthCheckService {
    /**
     * combine first emits once every source has produced a value, then again whenever any source
     * changes; a Disabled or Pending gate yields Ready and ignores both issues and the init flag.
     */
    override fun observeState(): Flow<HealthCheckState> {
        return combine(
            gateResolver.gateState,
            repository.issuesFlow,
            repository.initFailed,
        ) { state, latestIssues, initFailed ->
            when (state) {
                is HealthCheckGateState.Enabled -> HealthCheckState.of(
                    latestIssues,
                    initFailed
                )

                else -> HealthCheckState.Ready()
            }
        }.distinctUntilChanged()
    }

    /**
     * Enabled alone is not enough, because debuggingSuiteEnabled is passed through: Enabled with
     * that flag false still yields false.
     */
    override fun isHealthCheckEnabled(): Flow<Boolean> = gateResolver.gateState.map { state ->
        when (state) {
            is HealthCheckGateState.Enabled -> state.debuggingSuiteEnabled
            HealthCheckGateState.Disabled,
            HealthCheckGateState.Pending,
                -> false
        }
    }.distinctUntilChanged()

    /**
     * Both flags must hold: debuggingSuiteEnabled false with autoBadgeEnabled true gives false.
     */
    override fun isAutoBadgeEnabled(): Flow<Boolean> = gateResolver.gateState.map { state ->
        when (state) {
            is HealthCheckGateState.Enabled ->
                state.debuggingSuiteEnabled && state.autoBadgeEnabled

            HealthCheckGateState.Disabled,
            HealthCheckGateState.Pending,
                -> false
        }
    }.distinctUntilChanged()
}
