package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.AdVisibilityState
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.AppVisibilityMonitor
import com.weldedor.android.xmediator.core.internal.TriggerTimer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

/**
 * This class is responsible for creating a [TriggerTimer] instance.
 * It combines the app visibility state and ad visibility state into a flow that is
 * `true` only while the app is in foreground and the ad is shown.
 */
class DefaultRefreshTimerFactory(
    val appVisibilityState: AppVisibilityMonitor = AppVisibilityMonitor(),
) : RefreshTimerFactory {

    override fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<AdVisibilityState>,
    ): TriggerTimer {
        // combine emits only after each source has produced a value, then recomputes whenever
        // either changes. For example, Foreground with Shown gives true. Background with Shown, or
        // Foreground with any other ad state, gives false.
        val visibilityFlow = combine(
            appVisibilityState.visibility,
            viewVisibilityStateFlow,
        ) { appVisibility: AppVisibility, adVisibility: AdVisibilityState ->
            val isAppInForeground = appVisibility == AppVisibility.Foreground
            val isAdVisible = adVisibility == AdVisibilityState.Shown
            isAppInForeground && isAdVisible
        }
        // The timer receives only the combined boolean, not the two separate visibility states.
        return TriggerTimer(
            coroutineContext = coroutineContext,
            tag = taskName,
            uuid = uuid,
            isRunningFlow = visibilityFlow
        )
    }
}
