/*
 * Schedules periodic background refreshes of every snapshot through a delayed timer. start
 * installs a timer callback that launches refreshAll on the IO dispatcher, then arms the timer
 * from a separate coroutine. stop detaches that callback first and then cancels the timer.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

internal class SnapshotUpdater(
    private val snapshotRepository: SnapshotRepository,
    private val scope: CoroutineScope,
    private val settings: AppVisibilityMonitor,
    private val timer: DelayedTask,
    private val coroutineContexts: DispatcherProvider,
) {
    private var job: Job? = null
    /**
     * The timer receives this value in milliseconds, so 10 seconds is passed as 10000.
     */
    private var updateInterval: Duration = 10.seconds

    fun start() {
        XMediatorLogger.debug(CappingLogCategories.logCategory, ::startMessage)
        // Every timer tick refreshes the snapshots in the background.
        timer.callback = { scope.launch(coroutineContexts.ioDispatcher) { snapshotRepository.refreshAll() } }
        // The timer is armed inside a launched IO coroutine, so start can return before resumeWith
        // has run.
        scope.launch(coroutineContexts.ioDispatcher) {
            resume()
        }
    }

    fun stop() {
        XMediatorLogger.debug(CappingLogCategories.logCategory, ::stopMessage)
        // Clearing the callback before cancelling means no refresh is requested once stopping
        // begins.
        timer.callback = null
        timer.cancel()
    }

    private fun resume() {
        timer.resumeWith(updateInterval.inWholeMilliseconds, TimeUnit.MILLISECONDS)
    }

    private companion object {
        private fun startMessage() = "Starting snapshot updater"
        private fun stopMessage() = "Stopping snapshot updater"
    }
}
