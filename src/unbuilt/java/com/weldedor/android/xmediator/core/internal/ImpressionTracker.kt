/*
 * Decides whether a banner impression counts by polling an obstruction checker until the ad has
 * held one state long enough, then reporting a single result. startTracking stores the checker,
 * config and callback and launches two coroutines. One follows app visibility and calls pause or
 * resume. The other polls on the IO dispatcher and feeds a TimeRange countdown. checkAndTrigger
 * invokes the callback with a fresh currentResult and cancels both jobs, so polling stops after
 * the callback fires. startTracking must run before currentResult, which reads config with a
 * non-null assertion.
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

internal class ImpressionTracker(
    private val scope: CoroutineScope,
    private val dispatchers: DispatcherProvider,
    private val instanceId: String
) {
    private var trackingJob: Job? = null
    private var visibilityJob: Job? = null
    private var countdown: TimeRange? = null
    private var obstructionChecker: ObstructionChecker? = null
    private var config: ViewabilityConfig? = null
    private var resultCallback: ((ImpressionResult) -> Unit)? = null
    private val logTag = "Impression tracker"
    private val stateFlow = AppVisibilityMonitor()
    /**
     * AtomicBoolean because pause and resume run on the default dispatcher through the visibility
     * job, while the polling loop reads the flag on the IO dispatcher.
     */
    private val paused = AtomicBoolean(false)
    /**
     * Starts as NotVisible, so a first check that also returns NotVisible is not a change and
     * leaves countdown null.
     */
    private var lastState: ObstructionState = ObstructionState.NotVisible
    private var firstEvaluation = true

    fun startTracking(
        obstructionChecker: ObstructionChecker,
        config: ViewabilityConfig,
        resultCallback: (ImpressionResult) -> Unit
    ) {
        logDebug { startTrackingMessage(config) }
        this.obstructionChecker = obstructionChecker
        this.config = config
        this.resultCallback = resultCallback

        visibilityJob = scope.launch(dispatchers.defaultDispatcher.value) {
            stateFlow.visibility.onEach {
                when (it) {
                    TrackerState.VISIBLE -> resume()
                    TrackerState.HIDDEN -> pause()
                }
            }.collect()
        }

        // Polls the obstruction state and accumulates the time spent in it until the threshold is reached
        trackingJob = scope.launch(dispatchers.ioDispatcher.value) {
            if (!isActive) return@launch

            delay(config.pollIntervalMillis)
            while (true) {
                if (!paused.get()) {
                    val newState = this@ImpressionTracker.obstructionChecker
                        ?.check(this@ImpressionTracker.config!!.obstructionParams)
                    // A null result (no checker) or an unchanged state keeps the running
                    // countdown. A change replaces it with a new TimeRange, which restarts the
                    // accumulated time.
                    if (newState != null && newState != lastState) {
                        lastState = newState
                        firstEvaluation = false
                        countdown = when (newState) {
                            ObstructionState.Obstructed -> {
                                TimeRange(
                                    startMillis = this@ImpressionTracker.config!!.firstDelayMillis,
                                    endMillis = this@ImpressionTracker.config!!.pollIntervalMillis
                                )
                            }

                            ObstructionState.Visible -> {
                                TimeRange(
                                    startMillis = this@ImpressionTracker.config!!.secondDelayMillis,
                                    endMillis = this@ImpressionTracker.config!!.pollIntervalMillis
                                )
                            }

                            ObstructionState.NotVisible -> null
                        }
                    }
                    // Each unpaused poll adds one poll interval to the cursor. With
                    // pollIntervalMillis 250 and a delay of 1000, a cursor at 750 reaches 1000 on
                    // this poll and checkAndTrigger fires.
                    countdown?.let { it.cursor += it.endMillis }

                    checkAndTrigger()
                }

                // After checkAndTrigger cancels this job from inside it, isActive turns false here
                // and the loop ends instead of polling again.
                if (!isActive) return@launch

                delay(config.pollIntervalMillis)
            }
        }
    }

    fun currentResult(): ImpressionResult {
        // Checks afresh rather than using lastState. Only Visible is a success; Obstructed,
        // NotVisible or a missing checker all give the Obstructed error.
        val result = when (obstructionChecker?.check(config!!.obstructionParams)) {
            ObstructionState.Visible -> ImpressionResult.ImpressionSuccess
            else -> {
                XMediatorLogger.debug(Category.banner) { obstructedMessage(this@ImpressionTracker) }
                ImpressionResult.ImpressionError.Obstructed
            }
        }
        return result
    }

    fun pause() {
        logDebug { pauseMessage() }
        paused.set(true)
        // Resetting the cursor means time before a pause does not count, so the current state must
        // be held for the full delay again after resume.
        countdown?.cursor = 0
    }

    fun resume() {
        logDebug { resumeMessage() }
        paused.set(false)
    }

    private fun checkAndTrigger() {
        val elapsedTimeMillis = countdown?.cursor
        // Nothing fires while countdown is null, which covers the NotVisible state.
        if (elapsedTimeMillis == null || elapsedTimeMillis < countdown!!.startMillis) {
            return
        }
        logDebug { triggerCallbackMessage() }
        resultCallback?.invoke(currentResult())
        countdown?.cursor = 0

        trackingJob?.cancel()
        trackingJob = null
        visibilityJob?.cancel()
        visibilityJob = null
    }

    private inline fun logDebug(crossinline message: () -> String) {
        XMediatorLogger.debug(Category.banner) { formatLogMessage(message()) }
    }

    private fun formatLogMessage(message: String) = "(${instanceId}) $logTag: $message"
    private fun triggerCallbackMessage() = "Triggering impression callback()"
    private fun pauseMessage() = "pause()"
    private fun resumeMessage() = "resume()"
    private fun startTrackingMessage(config: ViewabilityConfig) = "startTracking [config=$config]"

    private fun obstructedMessage(
        instance: ImpressionTracker
    ): String {
        // Obstructing view info is only available when the checker is a ViewabilityFrameLayout;
        // otherwise the message shows null.
        val info = (instance.obstructionChecker as? ViewabilityFrameLayout)?.obstructingViewInfo
        return "(${instance.instanceId}) ${instance.logTag}: Obstructed by $info"
    }

}
