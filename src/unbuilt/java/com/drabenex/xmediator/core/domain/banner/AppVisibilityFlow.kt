package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.AppVisibilityMonitor
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Sends app visibility from a LifecycleOwner into this producer's channel: an observer sends
 * Background on pause and Foreground on resume, and the current state is sent once after
 * registering. The producer then suspends until the channel closes, and only then removes the
 * observer.
 */
suspend fun ProducerScope<AppVisibility>.appVisibilityFlow(
    owner: LifecycleOwner,
    state: AppVisibilityMonitor,
) {
    val callback = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            trySendBlocking(AppVisibility.Background)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            trySendBlocking(AppVisibility.Foreground)
        }
    }
    owner.lifecycle.addObserver(callback)
    // Without this initial send, collectors would see nothing until the next pause or resume; any
    // state below RESUMED, such as STARTED, counts as Background.
    trySendBlocking(
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) AppVisibility.Foreground
        else AppVisibility.Background
    )

    // Unregistering here stops sends to a closed channel.
    awaitClose { owner.lifecycle.removeObserver(callback) }
}
