package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

// Records each connectivity change, logs it and re-evaluates the reload schedule.
internal fun ReloadScheduler.collectConnectivityChanges(networkState: Flow<Boolean>): Flow<Boolean> =
    networkState
        .onEach { isOnline ->
            networkAvailable = isOnline
            log {
                "$tag connectivity changed: online=$isOnline, remaining=${remainingMs.get()} ms"
            }
            // The flag and log are updated first so that reevaluation sees the new online state.
            reevaluateSchedule()
        }
