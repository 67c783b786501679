package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.AppVisibility

/**
 * Maps an app-level visibility event to the corresponding update on [Banner.isAppActive]
 * followed by a retry-timer state refresh.
 */
internal fun Banner.applyAppVisibility(visibilityState: AppVisibility) {
    when (visibilityState) {
        AppVisibility.Foreground -> {
            isAppActive = false
            // Both branches refresh the retry timer after the flag is written, so the timer sees
            // the new value.
            updateRetryTimerState()
        }
        AppVisibility.Background -> {
            isAppActive = true
            updateRetryTimerState()
        }
    }
}
