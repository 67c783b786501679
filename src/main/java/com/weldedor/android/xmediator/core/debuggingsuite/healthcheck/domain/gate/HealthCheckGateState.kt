package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate

/**
 * Whether the health check runs: Pending until the SDK's init resolves it, then Disabled or
 * Enabled with what it may do. Written from its callers.
 */
sealed class HealthCheckGateState {
    object Pending : HealthCheckGateState()
    object Disabled : HealthCheckGateState()
    data class Enabled(
        val analysisEnabled: Boolean,
        val debuggingSuiteEnabled: Boolean,
        val autoBadgeEnabled: Boolean,
    ) : HealthCheckGateState()
}
