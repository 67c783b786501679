/*
 * Runs a callback after a countdown kept in remainingMs, which steps down in 200 ms chunks on a
 * coroutine. Two flows collected from init, app visibility and foregroundWatcher's foregroundFlow,
 * update the inForeground and connected flags and call refresh. refresh cancels the countdown
 * while any flag is false and restarts it from the stored onTrigger once all of them are true.
 * remainingMs survives a cancel, so a resumed countdown continues from what is left. stop clears
 * both the callback and the remaining time.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.autoloadingAd
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Coroutine-based scheduler that counts down in fixed chunks and only runs while resumed, in foreground and connected.
 */
internal class ReloadScheduler constructor(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    private val tag: String,
    private val label: String,
    foregroundWatcher: ForegroundWatcher
) {

    private val intervalMs = 200L
    private var job: Job? = null
    private var onTrigger: (() -> Unit)? = null

    private val remainingMs = AtomicLong(0)
    private var inForeground: Boolean = true
    /**
     * Starts from isForeground() and then follows each foregroundFlow emission.
     */
    private var connected: Boolean = foregroundWatcher.isForeground()
    private var resumed: Boolean = true

    fun stop() {
        onTrigger = null
        remainingMs.set(0)
        if (job?.isActive == true) {
            logDebug { stoppedMessage() }
            job?.cancel()
        }
    }

    fun refresh() {
        if (!resumed || !inForeground || !connected) {
            if (onTrigger != null) {
                logDebug { pausedMessage() }
            }
            // Cancelling during a delay drops that chunk's decrement, so up to 200 ms of waiting
            // is repeated after resuming.
            job?.cancel()
            return
        }

        if (job?.isActive != true) {
            if (onTrigger != null) {
                logDebug { resumingMessage() }
            }
            onTrigger?.also { schedule(it) }
        }
    }

    private fun pausedMessage() = "$tag paused by state. resumed=$resumed, foreground=$inForeground, connected=$connected, remaining=${remainingMs.get()} ms"

    private fun resumingMessage() = "$tag resuming schedule. resumed=$resumed, foreground=$inForeground, connected=$connected, remaining=${remainingMs.get()} ms"

    fun schedule(callback: () -> Unit) {
        logDebug { scheduledMessage() }
        job = scope.launch {
            while (true) {
                val currentRemaining = remainingMs.get()
                // Example: with 500 ms left the count goes to 300, 100, then -100, so the callback
                // runs after three chunks, or 600 ms. At 0 it runs at once.
                if (currentRemaining <= 0) break
                delay(intervalMs)
                remainingMs.addAndGet(-intervalMs)
            }

            logDebug { "Triggering $tag..." }
            callback()
            // Running inside the job, stop finds it active, so it logs and cancels it after the
            // callback has already run.
            stop()
        }
    }

    private fun scheduledMessage() = "Scheduling $tag in ${remainingMs.get()} ms"

    private fun stoppedMessage() = "$tag has been stopped"

    private fun logDebug(message: () -> String) {
        XMediatorLogger.debug(Category.autoloadingAd) { formatLog { message() } }
    }

    private fun formatLog(message: () -> String) = "($label) ${message()}"

    init {
        AppVisibilityMonitor().visibility
            .onEach { visibility ->
                inForeground = when (visibility) {
                    AppVisibilityMonitor.AppVisibility.Visible -> true
                    AppVisibilityMonitor.AppVisibility.Hidden -> false
                }
                refresh()
            }
            .launchIn(scope)

        foregroundWatcher.foregroundFlow
            .onEach { isOnline ->
                connected = isOnline
                refresh()
            }
            .launchIn(scope)
    }
}
