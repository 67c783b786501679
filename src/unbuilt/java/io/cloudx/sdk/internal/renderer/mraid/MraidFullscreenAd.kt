package io.cloudx.sdk.internal.renderer.mraid

import android.content.Context
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.advertisingid.AdvertisingIdProvider
import io.cloudx.sdk.internal.common.ViewabilityTracker
import io.cloudx.sdk.internal.common.createViewabilityTracker
import io.cloudx.sdk.internal.renderer.ExternalLinkHandlerImpl
import io.cloudx.sdk.internal.renderer.FullscreenAd
import io.cloudx.sdk.internal.renderer.RendererError
import io.cloudx.sdk.internal.renderer.RendererTelemetry
import io.cloudx.sdk.internal.renderer.emitRendererFailure
import io.cloudx.sdk.internal.renderer.trackAdmSizeRejection
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * MRAID interstitial/rewarded [FullscreenAd].
 *
 * - [load] loads the creative into the WebView and reports `onLoad`, or `onLoadError` on failure or
 *   when the load deadline passes.
 * - [show] hands the WebView to the [presenter], reports `onShow` once the ad is visible, and
 *   reports a single terminal callback for the presentation.
 * - Unrecoverable WebView errors after load end the ad with the callback that fits the current
 *   phase.
 *
 * The pipeline dependencies are injectable so unit tests can drive the show path with fakes.
 */
internal class MraidFullscreenAd(
    private val context: Context,
    internal val adm: String,
    internal val mraidWebView: MraidWebView,
    private val closeButtonDelay: Duration,
    override val listener: FullscreenAd.Listener,
    private val rendererTelemetry: RendererTelemetry,
    private val isRewarded: Boolean,
    createMraidManager: (MraidManagerListener) -> MraidManager = { mraidManagerListener ->
        MraidManager(
            context = context,
            mraidWebView = mraidWebView,
            externalLinkHandler = ExternalLinkHandlerImpl(context),
            mraidManagerListener = mraidManagerListener,
            placementType = MraidPlacementType.INTERSTITIAL,
            rendererTelemetry = rendererTelemetry,
        )
    },
    internal val advertisingIdProvider: AdvertisingIdProvider = AdvertisingIdProvider.instance(context),
    createVisibilityTracker: (CoroutineScope) -> ViewabilityTracker = mraidWebView::createViewabilityTracker,
    private val presenter: FullscreenPresenter = object : FullscreenPresenter {
        override suspend fun present(
            context: Context,
            mraidWebView: MraidWebView,
            closeButtonDelay: Duration,
            onVisible: () -> Unit,
        ) {
            MraidAdActivity.show(context, MraidPresentation(mraidWebView, onVisible, closeButtonDelay, isRewarded, rendererTelemetry))
        }
    },
    private val dismissContainer: () -> Boolean = { MraidAdActivity.dismissCurrent() },
    internal val foregroundSignal: StateFlow<Boolean> = MraidAdActivity.presentationForeground,
    private val timeSource: TimeSource = TimeSource.Monotonic,
) : FullscreenAd {

    private companion object {
        // If the creative hasn't finished loading within this deadline, the load fails.
        val LOAD_TIMEOUT = 10.seconds
    }

    // Phases advance as LOADING to PRESENTING in show(), PRESENTING to VISIBLE in onAdVisible, and
    // VISIBLE to ERRORED on a post-load error.
    private enum class Phase { LOADING, PRESENTING, VISIBLE, ERRORED }

    /** How the presentation ended. */
    enum class PresentationTerminalEvent { DISMISSED, FAILED }

    private val scope = ThreadUtils.createMainImmediateScope("MraidFullscreenAd")
    private val logger = CXLogger.forComponent("MraidFullscreenAd")

    private val watchdog = MraidFullscreenWatchdog(
        scope = scope,
        closeButtonDelay = closeButtonDelay,
        rendererTelemetry = rendererTelemetry,
    )

    @Volatile
    private var destroyed = false

    @Volatile
    private var impressionFired = false

    @Volatile
    private var phase = Phase.LOADING

    private val showCalled
        get() = phase != Phase.LOADING
    private val wasShown
        get() = phase == Phase.VISIBLE || phase == Phase.ERRORED

    private var impressionJob: Job? = null

    /**
     * Rewarded-completion eligibility: becomes `true` once the ad has spent [closeButtonDelay]
     * in the foreground in total, or right away when that delay isn't positive. Background time
     * doesn't count.
     */
    private var rewardEligible = false
    private var terminalReported = false

    private val mraidManager = createMraidManager(
        object : MraidManagerListener {
            override fun onMraidReady() {
                // The watchdog is told whether show() has already been called.
                watchdog.onMraidReady(showCalled)
            }

            override fun onMraidOpenUrl(url: String) {
                listener.onClick()
            }

            override fun onMraidOrientationProperties(
                allowOrientationChange: Boolean,
                forceOrientation: String,
            ) {
                MraidAdActivity.setOrientationProperties(allowOrientationChange, forceOrientation)
            }

            override fun onMraidClose() {
                // A rewarded format's close stays gated until the reward is eligible.
                if (!isRewarded || rewardEligible) {
                    dismissContainer()
                } else {
                    logger.d("MRAID close gated -- reward not yet eligible")
                }
            }

            override fun onMraidContentError(
                mediaType: String,
                src: String,
                error: String,
            ) {
                // Content errors are ignored.
            }
        },
    )

    private val visibilityTracker = createVisibilityTracker(scope)

    init {
        // Mirror the tracker's viewability and exposure into MRAID.
        visibilityTracker.isViewable
            .onEach { mraidManager.updateViewability(it) }
            .launchIn(scope)

        visibilityTracker.exposure
            .onEach { mraidManager.updateExposure(it) }
            .launchIn(scope)

        mraidManager.isCreativeReady
            .onEach { ready ->
                if (ready) {
                    // Let the activity know the creative is ready.
                    MraidAdActivity.markCreativeReady()
                }
            }
            .launchIn(scope)
    }

    override fun load() {
        // The size is counted in UTF-8 bytes, not characters. For example, "é" counts as 2.
        val admSize = adm.toByteArray().size
        // An oversized creative fails the load.
        if (trackAdmSizeRejection(rendererTelemetry, admSize)) {
            listener.onLoadError()
            return
        }

        // Deliver clickthroughs as they arrive.
        mraidWebView.clickthroughEvent
            .onEach { listener.onClick() }
            .launchIn(scope)

        watchdog.onLoadStarted()

        // Load the creative under the load deadline.
        scope.launch {
            // The deadline covers both the advertising ID lookup and the HTML load. On expiry the
            // result is null.
            val result = withTimeoutOrNull(LOAD_TIMEOUT) {
                val advertisingId = advertisingIdProvider.getAdvertisingId()
                mraidWebView.loadHtml(adm, advertisingId.advertisingId, advertisingId.isLimitAdTrackingEnabled)
            }
            when (result) {
                null -> {
                    watchdog.onLoadFailed()
                    rendererTelemetry.track("renderer_load_failed", "loading_indicator_timeout")
                    listener.onLoadError()
                }
                is CXResult.Success -> {
                    rendererTelemetry.track(
                        "renderer_creative_size_bytes",
                        creativeSizeBytes = admSize.toLong(),
                    )
                    rendererTelemetry.track("renderer_load_success")
                    listener.onLoad()
                    // Unrecoverable WebView errors are observed only after a successful load.
                    observePostLoadError()
                }
                is CXResult.Failure -> {
                    watchdog.onLoadFailed()
                    emitRendererFailure(rendererTelemetry, result.error, "renderer_load_failed", "initial_load_failure")
                    listener.onLoadError()
                }
            }
        }
    }

    override fun show() {
        // show() takes effect only once. Later calls, including after a post-load error, are
        // ignored.
        if (phase != Phase.LOADING) {
            return
        }
        phase = Phase.PRESENTING
        watchdog.onShowCalled()

        // Impression: forward the tracker's qualified impression, once.
        impressionJob = scope.launch {
            visibilityTracker.qualifiedImpression.first()
            impressionFired = true
            mraidWebView.fireOmidImpression()
            watchdog.onImpression()
            listener.onImpression()
        }

        scope.launch {
            // The `show()` must never fail silently — every presentation error is reported as a
            // terminal failure so the host can unwind.
            val terminalEvent = try {
                presenter.present(context, mraidWebView, closeButtonDelay, onVisible = ::onAdVisible)
                PresentationTerminalEvent.DISMISSED
            } catch (e: CancellationException) {
                // Destruction/cancellation must not report a terminal callback.
                impressionJob?.cancel()
                throw e
            } catch (e: Throwable) {
                PresentationTerminalEvent.FAILED
            }
            // Once the presentation ends, a later qualified impression is no longer reported.
            impressionJob?.cancel()
            watchdog.onPresentationEnded()
            handlePresentationTerminalEvent(terminalEvent)
        }
    }

    /** Called by the presenter once the ad is actually visible. One-shot. */
    internal fun onAdVisible() {
        // The ad becomes visible only from PRESENTING, and never after destruction or a terminal
        // callback.
        if (destroyed || terminalReported || phase != Phase.PRESENTING) {
            return
        }
        phase = Phase.VISIBLE
        watchdog.onAdVisible(impressionFired)
        rendererTelemetry.track("renderer_render_success")
        listener.onShow()

        // The ad may be destroyed while onShow runs, so this is checked again before starting the
        // eligibility timer.
        if (destroyed) {
            return
        }

        if (closeButtonDelay.isPositive()) {
            // Accumulate foreground time up to closeButtonDelay; time spent in the background
            // doesn't count.
            scope.launch {
                var remaining = closeButtonDelay
                if (!remaining.isPositive()) { markRewardEligible(); return@launch }
                // Counting starts only once the presentation is in the foreground.
                foregroundSignal.first { it }
                while (true) {
                    val visibleLoopMark = timeSource.markNow()
                    // A null result means the timeout passed without a background signal, so the
                    // ad stayed in the foreground for the whole remaining time.
                    val stayedForeground = withTimeoutOrNull(remaining) {
                        foregroundSignal.first { !it }
                    } == null
                    if (stayedForeground) {
                        markRewardEligible()
                        break
                    }
                    // Only the time spent in the foreground counts. For example, with a 5s delay,
                    // 2s in the foreground and then a move to the background leaves 3s, and
                    // counting resumes on the next return to the foreground.
                    remaining -= visibleLoopMark.elapsedNow()
                    if (!remaining.isPositive()) { markRewardEligible(); break }
                    foregroundSignal.first { it }
                }
            }
        } else {
            markRewardEligible()
        }
    }

    private fun markRewardEligible() {
        // Eligibility is never granted after destruction or once a terminal callback has been
        // reported.
        if (destroyed || terminalReported) return
        rewardEligible = true
        // Rewarded ads allow closing only once the reward is eligible.
        if (isRewarded) {
            MraidAdActivity.markCloseAllowed()
        }
    }

    // Maps the current phase to its failure callback: LOADING gives onLoadError, PRESENTING gives
    // onShowError, and VISIBLE or ERRORED gives onHide.
    private fun deliverPhaseFailure() {
        when (phase) {
            Phase.LOADING -> listener.onLoadError()
            Phase.PRESENTING -> listener.onShowError()
            Phase.VISIBLE, Phase.ERRORED -> listener.onHide()
        }
    }

    // Only the first terminal callback is delivered. Later calls are no-ops.
    private fun deliverTerminalOnce(deliver: () -> Unit) {
        if (terminalReported) return
        terminalReported = true
        deliver()
    }

    private fun handlePresentationTerminalEvent(event: PresentationTerminalEvent) {
        if (destroyed || terminalReported) {
            return
        }
        terminalReported = true

        // After a crash close only `onHide` remains to report.
        if (phase == Phase.ERRORED) {
            listener.onHide()
            return
        }

        // The path below also covers a dismissal before the ad became visible (onShowError) and
        // FAILED after it became visible (onHide).
        if (event == PresentationTerminalEvent.DISMISSED && phase == Phase.VISIBLE) {
            // A dismissal after the ad became visible is not a show failure. A rewarded
            // presentation that closed before eligibility forfeits the reward — observable in
            // telemetry.
            if (rewardEligible) {
                listener.onComplete()
            } else if (isRewarded) {
                rendererTelemetry.track("fullscreen_reward_forfeit")
            }
            listener.onHide()
            return
        }

        reportPresentationFailure()
    }

    private fun observePostLoadError() = scope.launch {
        mraidWebView.hasUnrecoverableError.first { it }
        if (destroyed) {
            return@launch
        }

        // The watchdog and any pending impression are stopped before the failure is reported.
        watchdog.destroy()
        impressionJob?.cancel()

        val error = mraidWebView.lastLoadError.value
            ?: RendererError.UnrecoverableWebViewError("MraidWebView").toCloudXError()
        emitRendererFailure(rendererTelemetry, error, "renderer_render_failed", "post_load_failure")

        when (phase) {
            // This can follow an earlier onLoad, since an error is observed only after a
            // successful load.
            Phase.LOADING -> deliverTerminalOnce { deliverPhaseFailure() }
            // onShowError is reported here. The dismissal then ends present(), and
            // handlePresentationTerminalEvent returns because terminalReported is already set.
            Phase.PRESENTING -> {
                deliverTerminalOnce { deliverPhaseFailure() }
                // Force the container down so the presentation ends.
                dismissContainer()
            }
            Phase.VISIBLE -> {
                // Mark ERRORED before dismissing; without a container to dismiss, the terminal
                // callback is reported here.
                phase = Phase.ERRORED
                // When this returns true, present() returns and onHide comes from
                // handlePresentationTerminalEvent.
                val containerDismissed = dismissContainer()
                if (containerDismissed) {
                    rendererTelemetry.track("renderer_fullscreen_crash_close")
                } else {
                    deliverTerminalOnce { listener.onHide() }
                }
            }
            Phase.ERRORED -> Unit
        }
    }

    private fun reportPresentationFailure() {
        rendererTelemetry.track("renderer_render_failed", "presentation_failure")
        deliverPhaseFailure()
    }

    @Synchronized
    override fun destroy() {
        if (destroyed) {
            return
        }
        destroyed = true
        // Telemetry is recorded only when the ad reached VISIBLE or ERRORED without an impression.
        if (wasShown && !impressionFired) {
            // The host removed/destroyed the ad after it was shown but before `onImpression`.
            rendererTelemetry.track("renderer_close_before_impression")
        }
        watchdog.destroy()
        // Cleanup is launched after cancelChildren so that cancelling earlier children doesn't
        // cancel it. The scope itself is cancelled only once cleanup completes.
        scope.coroutineContext.cancelChildren()
        // Release the tracker, then the MRAID manager and the WebView, then cancel the scope.
        scope.launch {
            // Nested finally blocks make sure the MRAID manager and the WebView are still released
            // if an earlier step throws.
            try {
                visibilityTracker.destroy()
            } finally {
                try {
                    mraidManager.cleanup()
                } finally {
                    mraidWebView.destroy()
                }
            }
        }.invokeOnCompletion {
            scope.cancel()
        }
    }
}
