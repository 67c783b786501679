/*
 * Drives a list of CountdownTimer objects from two signals collected in init: app visibility and
 * the foreground watcher's flow. Each emission updates one flag and calls refreshListeners. That
 * call either restarts each idle timer from its remaining time or marks all timers inactive and
 * cancels their jobs.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Coordinator responsible of pausing and resuming the reload processes
 * depending on the app visibility and network availability
 */
internal class RetryGate(
    visibilityMonitor: AppVisibilityMonitor,
    dispatcherProvider: DispatcherProvider,
    foregroundWatcher: ForegroundWatcher,
    private val onReady: (suspend () -> Unit)?
) {
    private val listeners = CopyOnWriteArrayList<CountdownTimer>()
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other.
     */
    private val collectorScope = CoroutineScope(SupervisorJob() + dispatcherProvider.default)
    private val scope = CoroutineScope(SupervisorJob() + dispatcherProvider.io)
    private var inForeground = true
    /**
     * Seeded from isForeground() so the flag has a value before the flow's first emission.
     */
    private var networkAvailable = foregroundWatcher.isForeground()

    init {
        visibilityMonitor.visibility.onEach { visibility ->
            inForeground = visibility != AppVisibility.Background
            refreshListeners()
        }.launchIn(collectorScope)
        foregroundWatcher.foregroundFlow.onEach {
            networkAvailable = it
            refreshListeners()
        }.launchIn(collectorScope)
    }

    private fun refreshListeners() {
        // The network flag only counts while the toggle is on. For example, foreground with no
        // network gives true when the toggle is off and false when it is on.
        val shouldReload = (inForeground && (!XMediatorToggles.isNetworkAwareRetryEnabled || networkAvailable))
        if (shouldReload) {
            listeners.forEach { subscriber ->
                subscriber.active = true
                // A timer whose job is still running is skipped so it is not started twice.
                if (subscriber.job?.isActive == true) return@forEach
                // A timer without an onTimeout is marked active but not started.
                subscriber.onTimeout?.also {
                    subscriber.start(subscriber.remainingTime.get(), it)
                }
            }
        } else {
            listeners.forEach { subscriber ->
                subscriber.active = false
                subscriber.job?.cancel()
            }
        }
    }
}
