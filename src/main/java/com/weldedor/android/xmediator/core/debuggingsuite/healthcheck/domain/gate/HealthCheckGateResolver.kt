package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate

import android.content.Context
import android.content.pm.ApplicationInfo
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Decides, once the SDK's init has its early config, whether the health check runs. Written from
 * its callers (ServiceLocator builds it over the repository; SdkInitializer2 resolves it with the
 * application, whether the early-init config allows the debugging suite, and the test flag).
 * It runs for a test init or when the debugging suite is allowed, and for a debuggable app; the
 * badge is shown on its own only in test mode. When it does not run, the events recorded so far
 * are dropped.
 */
class HealthCheckGateResolver(private val repository: HealthCheckRepository) {
    private val state = MutableStateFlow<HealthCheckGateState>(HealthCheckGateState.Pending)
    val gateState: StateFlow<HealthCheckGateState> = state.asStateFlow()

    fun resolve(context: Context, debuggingSuiteAllowed: Boolean, test: Boolean) {
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        state.value = if (test || debuggingSuiteAllowed || debuggable) {
            HealthCheckGateState.Enabled(
                analysisEnabled = true,
                debuggingSuiteEnabled = test || debuggingSuiteAllowed,
                autoBadgeEnabled = test,
            )
        } else {
            repository.clear()
            HealthCheckGateState.Disabled
        }
    }
}
