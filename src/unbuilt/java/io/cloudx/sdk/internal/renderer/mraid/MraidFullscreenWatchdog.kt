package io.cloudx.sdk.internal.renderer.mraid

import io.cloudx.sdk.internal.renderer.RendererTelemetry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * The sole owner of the MRAID renderer's stuck-ad watchdogs: each arms a delayed job on the
 * injected scope whose body re-checks [destroyed] before emitting a stuck-renderer metric.
 *
 * The cancellation matrix mirrors the lifecycle events the owner forwards:
 * - [onLoadStarted] arms [STUCK_LOAD_TIMEOUT]; [onMraidReady] cancels it and, when not shown
 *   and the load did not fail, arms [STUCK_READY_TIMEOUT].
 * - [onShowCalled] cancels the ready window.
 * - [onAdVisible] arms the close timeout and, when no impression has fired yet,
 *   [STUCK_IMPRESSION_TIMEOUT].
 * - [onImpression] cancels [STUCK_IMPRESSION_TIMEOUT].
 * - [onLoadFailed] cancels the load and ready timeouts.
 * - [onPresentationEnded] cancels the impression and close timeouts.
 *
 * The watchdog body only emits telemetry.
 */
internal class MraidFullscreenWatchdog(
    private val scope: CoroutineScope,
    private val closeButtonDelay: Duration,
    private val rendererTelemetry: RendererTelemetry,
) {

    /**
     * Volatile because destroy() may run on a different thread from the one running a watchdog
     * body on the injected scope. Only destroy() sets this flag; the per-event cancels rely on job
     * cancellation alone.
     */
    @Volatile private var destroyed: Boolean = false
    /**
     * Never reset, so once a load fails, a later onMraidReady on this instance never arms the
     * ready timer.
     */
    private var loadFailed: Boolean = false

    /**
     * Each slot holds the most recently armed job, or null until first armed. The ?.cancel() calls
     * skip slots that were never armed.
     */
    private var stuckLoadJob: Job? = null
    private var stuckReadyJob: Job? = null
    private var stuckImpressionJob: Job? = null
    private var stuckCloseJob: Job? = null

    /**
     * Cancels every armed watchdog and marks the instance destroyed. The destroyed-flag guard in
     * [armStuckWatchdog] ensures a timer that fired in the [cancel] window never emits a spurious
     * stuck metric.
     */
    fun destroy() {
        destroyed = true
        stuckLoadJob?.cancel()
        stuckReadyJob?.cancel()
        stuckImpressionJob?.cancel()
        stuckCloseJob?.cancel()
    }

    /**
     * Arms the stuck-visible close timeout (close button delay, at least zero, plus
     * [STUCK_CLOSE_TIMEOUT]); also the impression timer when no impression has fired yet.
     */
    fun onAdVisible(impressionFired: Boolean) {
        if (!impressionFired) {
            // Skipped when the impression already fired, since no later onImpression would come to
            // disarm it.
            stuckImpressionJob = armStuckWatchdog(
                STUCK_IMPRESSION_TIMEOUT, "renderer_stuck_impression",
            )
        }
        // For example, a 5s close button delay gives 35s, and a negative delay is treated as 0,
        // giving 30s.
        stuckCloseJob = armStuckWatchdog(
            timeout = closeButtonDelay.coerceAtLeast(Duration.ZERO) + STUCK_CLOSE_TIMEOUT,
            metricName = "renderer_stuck_close",
        )
    }

    /** A fired impression beacon disarms the stuck-impression watchdog. */
    fun onImpression() {
        stuckImpressionJob?.cancel()
    }

    /** A failed load disarms the load and ready watchdogs. */
    fun onLoadFailed() {
        // Set before cancelling, so an onMraidReady that arrives after the failure does not re-arm
        // the ready timer.
        loadFailed = true
        stuckLoadJob?.cancel()
        stuckReadyJob?.cancel()
    }

    /** Page load starts the stuck-load timer. */
    fun onLoadStarted() {
        stuckLoadJob = armStuckWatchdog(
            timeout = STUCK_LOAD_TIMEOUT,
            metricName = "renderer_stuck_load",
        )
    }

    /** MRAID-ready cancels the load timer and, when not shown and the load did not fail, arms the ready timer. */
    fun onMraidReady(showCalled: Boolean) {
        // The load timer is cancelled whether or not show was called.
        stuckLoadJob?.cancel()
        if (!showCalled && !loadFailed) {
            stuckReadyJob = armStuckWatchdog(
                timeout = STUCK_READY_TIMEOUT,
                metricName = "renderer_stuck_ready",
            )
        }
    }

    /** The presentation closing disarms the impression and close timers. */
    fun onPresentationEnded() {
        stuckImpressionJob?.cancel()
        stuckCloseJob?.cancel()
    }

    /** show() disarms the stuck-ready timer (the ad is appearing). */
    fun onShowCalled() {
        stuckReadyJob?.cancel()
    }

    /**
     * Arms a stuck-renderer watchdog that emits [metricName] after [timeout] unless [destroy] has
     * cancelled it. The body re-checks [destroyed] before emitting to guard against a timer that
     * fired in the cancel() window.
     */
    private fun armStuckWatchdog(
        timeout: Duration,
        metricName: String,
    ): Job {
        return scope.launch {
            delay(timeout)
            // Cancellation is cooperative. If the delay has already resumed when cancel() runs,
            // the body still continues, so this check stops the metric after destroy().
            if (destroyed) return@launch
            rendererTelemetry.track(metricName)
        }
    }

    private companion object {
        /**
         * The close timeout is added on top of the close button delay; the other three timeouts
         * apply as they stand.
         */
        val STUCK_LOAD_TIMEOUT: Duration = 30.seconds
        val STUCK_READY_TIMEOUT: Duration = 60.seconds
        val STUCK_IMPRESSION_TIMEOUT: Duration = 12.seconds
        val STUCK_CLOSE_TIMEOUT: Duration = 30.seconds
    }
}
