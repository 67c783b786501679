/*
 * Decides whether a banner earned a viewable impression by polling an obstruction checker on the
 * main dispatcher, while a second job pauses and resumes that polling as app visibility changes.
 * addListener stores the callback and starts both jobs. Each poll compares the obstruction state
 * with the previous one, starts a fresh TimeRange when it changes, advances its cursor, and
 * reports once the cursor reaches the threshold. Reporting and stop both go through reset, which
 * cancels both jobs and clears their references.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class BannerViewabilityImpressionTracker(
    private val dispatchers: CoroutineScopeProvider,
    private val scope: CoroutineScope,
    private val viewabilityChecker: ObstructionChecker,
    private val config: ViewabilityConfig,
    private val name: String,
    private val viewabilityFlow: AppVisibilityMonitor
) : ListenableTask {

    /**
     * Null while the view is not visible. A fresh range replaces it on every state change, which
     * restarts the count.
     */
    private var viewTimer: TimeRange? = null

    private var onImpression: ((ImpressionResult) -> Unit)? = null

    private var pollJob: Job? = null
    private var startJob: Job? = null

    private val paused = AtomicBoolean(false)
    /**
     * Turns false on the first poll whose state differs from the previous one. stop reads it to
     * tell a banner that was seen from one that never left NotVisible.
     */
    private var firstCheck: Boolean = true
    private var state: ObstructionState = ObstructionState.NotVisible

    private val status: TrackingStatus = TrackingStatus.Created

    override fun addListener(onImpression: (ImpressionResult) -> Unit) {
        logDebug {
            trackingMessage()
        }
        this.onImpression = onImpression

        startJob = scope.launch(dispatchers.defaultDispatcher.value) {
            viewabilityFlow.visibility.onEach { visibility ->
                when (visibility) {
                    AppVisibilityMonitor.AppVisibility.Hidden -> pause()
                    AppVisibilityMonitor.AppVisibility.Visible -> resume()
                }
            }.collect()
        }

        pollJob = scope.launch(dispatchers.mainDispatcher.value) {
            if (!isActive) return@launch
            // The first check waits one poll interval after the listener is added.
            delay(config.pollIntervalMs)
            while (true) {
                if (!paused.get()) {
                    val obstructionState = viewabilityChecker.obstructionState(config.viewId)
                    // Only a change of state swaps the timer; an unchanged state keeps adding to
                    // the same cursor.
                    if (obstructionState != state) {
                        state = obstructionState
                        firstCheck = false
                        viewTimer = when (state) {
                            ObstructionState.FullyVisible -> TimeRange(config.fullMillis, config.pollIntervalMs)
                            ObstructionState.PartiallyVisible -> TimeRange(config.partialMillis, config.pollIntervalMs)
                            ObstructionState.NotVisible -> null
                        }
                    }

                    viewTimer?.let {
                        // Each poll adds endMillis. With endMillis 250 and startMillis 1000, the
                        // callback fires on the fourth poll in an unchanged visible state.
                        it.cursor += it.endMillis
                    }

                    checkImpression()
                }

                if (!isActive) return@launch
                delay(config.pollIntervalMs)
            }
        }
    }

    override fun stop() {
        // pollJob is null after an impression or an earlier stop, so the not-visible error is sent
        // only when tracking ends with no result after a state change.
        if (firstCheck.not() && pollJob != null) {
            onImpression?.invoke(ImpressionResult.ImpressionError.ViewNotVisible)
        }
        reset()
    }

    override fun isRunning() = status != TrackingStatus.Finished

    private fun checkImpression() {
        viewTimer?.let {
            if (it.cursor >= it.startMillis) {
                logDebug(::impressionMessage)
                onImpression?.invoke(buildResult())

                // Cancelling pollJob from inside its own loop ends it at the next isActive check
                // or delay.
                reset()
            }
        }
    }

    private fun buildResult(): ImpressionResult {
        // The state is read again at report time rather than taken from the last poll.
        return if (viewabilityChecker.obstructionState(config.viewId) == ObstructionState.PartiallyVisible) {
            ImpressionResult.ImpressionSuccess
        } else {
            XMediatorLogger.debug(Category.banner) { obstructedMessage() }
            ImpressionResult.ImpressionError.ViewObstructed
        }
    }

    private fun reset() {
        viewTimer?.cursor = 0
        pollJob?.cancel()
        pollJob = null
        startJob?.cancel()
        startJob = null
    }

    private fun pause() {
        logDebug(::pauseMessage)

        paused.set(true)
        // Clearing the cursor means time while hidden breaks the run, so visible time has to be
        // continuous while the app is shown.
        viewTimer?.cursor = 0
    }

    private fun resume() {
        logDebug(::resumeMessage)

        paused.set(false)
    }

    private fun trackingMessage() = "start tracking [config=$config]"

    private fun impressionMessage() = "Triggering impression callback()"

    private fun pauseMessage() = "pause()"

    private fun resumeMessage() = "resume()"

    private fun obstructedMessage(): String {
        // Obstruction details exist only when the checker is a ViewabilityFrameLayout; otherwise
        // the message shows null.
        val obstructedBy = (viewabilityChecker as? ViewabilityFrameLayout)?.getObstructingViewInfo()
        return "($name) BannerViewabilityImpressionTracker: Obstructed by $obstructedBy"
    }

    private fun logDebug(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { formatLog(message) }
    }

    private fun formatLog(message: () -> String) = "($name) BannerViewabilityImpressionTracker: ${message()}"
}
