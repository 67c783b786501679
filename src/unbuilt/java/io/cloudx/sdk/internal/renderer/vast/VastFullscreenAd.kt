/*
 * Loads and shows a VAST video ad in a fullscreen container. load() runs a pipeline under a
 * 30-second deadline: it resolves the XML, selects and downloads one media file, probes the file's
 * duration, wires a playback coordinator to the WebView through a bridge, and loads a local video
 * harness. show() then presents the container and gates the viewable impression on visibility.
 * Playback starts once the container reports it is visible. Coordinator callbacks drive the
 * countdown and skip UI state, reward eligibility, an escape-hatch timer and the end cards. The
 * phase field (LOADING, PRESENTING, VISIBLE, ERRORED) selects the single terminal listener
 * callback, and destroy() cancels the scope's jobs before releasing resources in a fixed order.
 */
package io.cloudx.sdk.internal.renderer.vast

import android.content.Context
import android.media.MediaMetadataRetriever
import com.iab.omid.library.cloudxio.adsession.FriendlyObstructionPurpose
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.bid.PlayerConfig
import io.cloudx.sdk.internal.common.ViewabilityTracker
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.connectioninfo.ConnectionInfoProvider
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.renderer.ExternalLinkHandler
import io.cloudx.sdk.internal.renderer.ExternalLinkHandlerImpl
import io.cloudx.sdk.internal.renderer.FullscreenAd
import io.cloudx.sdk.internal.renderer.RendererError
import io.cloudx.sdk.internal.renderer.RendererTelemetry
import io.cloudx.sdk.internal.renderer.emitRendererFailure
import io.cloudx.sdk.internal.renderer.omid.OmidAdSession
import io.cloudx.sdk.internal.renderer.omid.OmidCreativeInfo
import io.cloudx.sdk.internal.renderer.omid.OmidManager
import io.cloudx.sdk.internal.renderer.omid.OmidSessionFactory
import io.cloudx.sdk.internal.renderer.resolveCloseButtonDelay
import io.cloudx.sdk.internal.renderer.trackAdmSizeRejection
import io.cloudx.sdk.internal.renderer.trackWebViewClick
import io.cloudx.sdk.internal.renderer.vast.endcard.VastEndCardController
import io.cloudx.sdk.internal.renderer.vast.media.VastMediaCache
import io.cloudx.sdk.internal.renderer.vast.media.VastMediaDownloader
import io.cloudx.sdk.internal.renderer.vast.media.VastMediaFileSelector
import io.cloudx.sdk.internal.testing.CXDebugConfig
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.toFailure
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.ceil
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

/**
 * VAST (video) fullscreen renderer for interstitial and rewarded ads.
 *
 * Pipeline:
 *  1. [VastWrapperResolver] resolves the `adm` XML (wrapper chain to InLine) →
 *     [VastResolvedAd].
 *  2. [VastMediaFileSelector] picks the rendition; [VastMediaDownloader] caches
 *     it to a local file ([VastMediaCache]).
 *  3. The [VastWebView] loads a local `<video>` harness for that file; the
 *     bridge connects it to the [VastPlaybackCoordinator].
 *  4. [VastPlaybackCoordinator] drives playback events and fires tracking URLs.
 *  5. Clicks go through the [ExternalLinkHandler], then trackers and `onClick`.
 *
 * [destroy] tears down viewability → OMID session → WebView → media file.
 */
internal class VastFullscreenAd(
    private val context: Context,
    private val adm: String,
    private val vastWebView: VastWebView,
    config: PlayerConfig?,
    private val isRewarded: Boolean,
    omidCreativeInfo: OmidCreativeInfo,
    override val listener: FullscreenAd.Listener,
    private val rendererTelemetry: RendererTelemetry,
    private val timeProviderService: TimeProviderService = TimeProviderService(),
    private val externalLinkHandler: ExternalLinkHandler = ExternalLinkHandlerImpl(context),
    private val resolver: VastWrapperResolver = VastWrapperResolver(
        VastParser(),
        CloudXHttpClient.instance(context),
    ),
    private val mediaCache: VastMediaCache = VastMediaCache.forContext(context),
    private val downloader: VastMediaDownloader = VastMediaDownloader(
        mediaCache,
        CloudXHttpClient.instance(context),
    ),
    createEventTracker: (CoroutineScope) -> VastEventTracker = { trackerScope ->
        VastEventTracker(CloudXHttpClient.instance(context), trackerScope, rendererTelemetry)
    },
    createVisibilityTracker: (CoroutineScope) -> ViewabilityTracker = { trackerScope ->
        ViewabilityTracker(vastWebView, trackerScope)
    },
    /** Builds the local `<video>` harness HTML for a media URL. */
    private val buildHarnessHtml: (mediaUrl: String, muted: Boolean) -> String = { url, muted ->
        VastVideoHtml.build(context, url, muted)
    },
    private val createBridge: (VastBridgeHandler) -> VastBridge = { handler ->
        VastBridge(handler, rendererTelemetry = rendererTelemetry)
    },
    /** Creates the OMID video session from the creative's verification resources. */
    private val createOmidSession: (List<VastVerification>) -> OmidAdSession? = { verifications ->
        OmidSessionFactory.videoSession(
            vastWebView,
            verifications,
            omidCreativeInfo,
            OmidManager.instance(context),
            rendererTelemetry,
        )
    },
    /** Reads the media duration in seconds off the LOCAL file; null when unknown. */
    private val probeMediaDurationSeconds: (File) -> Double? = { file ->
        val retriever = MediaMetadataRetriever()
        try {
            // Reads the local file by its absolute path; any exception while reading metadata
            // yields null rather than failing the load.
            retriever.setDataSource(file.absolutePath)
            // The metadata value is a millisecond string: "15500" becomes 15500 / 1000.0 = 15.5
            // seconds, while a non-numeric value or "0" ends as null through toLongOrNull or the
            // positive filter.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()
                ?.let { it / 1000.0 }
                ?.takeIf { it > 0.0 }
        } catch (e: Exception) {
            // A null result makes the coordinator start without a probed duration.
            null
        } finally {
            try {
                // Release sits in finally, so the retriever is freed on both the success path and
                // the error path.
                retriever.release()
            } catch (e: Exception) {
                // Release failures do not affect the probed duration.
            }
        }
    },
    private val presenter: VastPresenter = object : VastPresenter {
        // show() treats a normal return from this suspending call as DISMISSED and any
        // non-cancellation throw as FAILED.
        override suspend fun present(context: Context, presentation: VastPresentation) {
            VastAdActivity.present(context, presentation)
        }
    },
    /** Closes the presented container; returns whether a container was dismissed. */
    private val dismissContainer: () -> Boolean = { VastAdActivity.dismiss() },
    private val screenWidthPx: Int = context.resources.displayMetrics.widthPixels,
    private val screenHeightPx: Int = context.resources.displayMetrics.heightPixels,
    /** Target bitrate for media selection; null derives it from the connection type. */
    private val mediaTargetBitrateKbps: Int? = null,
    videoViewableImpressionDwell: Duration = VIEWABLE_IMPRESSION_DWELL,
    private val ioDispatcher: CoroutineDispatcher = ThreadUtils.getIODispatcher(),
) : FullscreenAd {

    // Hosts the load pipeline, impression, presentation, escape-hatch, end-card and teardown jobs;
    // destroy cancels its children first and then the scope itself.
    private val scope: CoroutineScope = ThreadUtils.createMainImmediateScope("VastFullscreenAd")

    // Applies only to end cards: showEndCard hides the close button until this delay has elapsed.
    private val closeButtonDelay: Duration = resolveCloseButtonDelay(config?.closeDelay)
    // Defaults to ZERO without config and is combined with the VAST skipOffset by resolveSkipFloor
    // or resolveRewardedSkipOffset.
    private val playerSkipDelay: Duration = config?.skipDelay ?: Duration.ZERO
    private val mutedByDefault = config?.mutedByDefault ?: false
    private val configuredCtaText = config?.ctaText
    private val orientation = config?.orientation
    private val decConfig = config?.decConfig

    // Both trackers are built with this ad's scope.
    private val eventTracker: VastEventTracker = createEventTracker(scope)
    private val visibilityTracker: ViewabilityTracker = createVisibilityTracker(scope)

    /** Viewable-impression gate; qualifies after the continuous visible dwell. */
    internal val impressionGate = VastViewableImpressionGate(videoViewableImpressionDwell)

    // Also read by destroy(), which is @Synchronized; @Volatile makes phase writes visible across
    // threads.
    @Volatile
    private var phase = Phase.LOADING

    private var certMuted = mutedByDefault

    // -1 means no end card is on screen. After showEndCard(0) it is 0, so onClose looks up
    // cardAt(1) and either shows that card or dismisses the container.
    private var endCardIndex = -1

    // A single UI state object handed to the container and updated by position ticks, playback
    // start and end cards, either by copying it or by replacing it whole.
    internal val uiState = MutableStateFlow(VastContainerUiState())

    private val logger: CloudXLogger = CXLogger.forComponent("VastFullscreenAd")

    // State (Main thread only).
    private var resolvedAd: VastResolvedAd? = null
    // URL of the selected rendition, reused by error beacons and click macros.
    private var assetUri: String? = null
    // Media failure reason written by loadPipeline and read by load() when it reports a VAST
    // failure.
    private var mediaReasonOverride: String? = null
    private var coordinator: VastPlaybackCoordinator? = null
    private var omidSession: OmidAdSession? = null
    private var downloadedFile: File? = null
    private var endCardController: VastEndCardController? = null
    // Reveals the end-card close button after closeButtonDelay; it is cancelled whenever another
    // card is shown, so only the latest card's timer runs.
    private var endCardCloseJob: Job? = null
    // Stall guard re-armed by scheduleEscapeHatch and cancelled on pause, completion and skip.
    private var escapeHatchJob: Job? = null
    // Cancelled when the presentation ends or a post-load error occurs, so the impression cannot
    // fire after either.
    private var impressionJob: Job? = null

    /** Set once the viewable impression has fired. */
    @Volatile
    private var impressionFired = false

    /** The cert control surface this ad registered, if any. */
    private var certControlSurface: CXDebugConfig.VastCertControlSurface? = null

    // Latched true when the rewarded skip threshold is reached or playback completes; read on
    // dismissal to decide on onComplete.
    private var rewardEligible = false
    // Once true, countdown updates, resume re-arming and the escape hatch all stop.
    private var videoCompleted = false
    // Set when end cards begin, whether through completion, skip or the escape hatch; after that,
    // skip and close tracking are blocked and countdown updates stop.
    private var endCardsPresented = false

    /** Uptime at which the ad became visible; used for `renderer_video_ttff_ms`. */
    private var visibleAtMillis: Long? = null

    /** Once-per-ad flag for the `renderer_video_ttff_ms` emission. */
    private var ttffReported = false

    /** Guards the single terminal listener callback. */
    private var terminalReported = false

    // Checked by coroutines and callbacks so they do nothing after teardown has started.
    @Volatile
    private var destroyed = false

    // True once the ad has reached VISIBLE, including after a post-load error moved it on to
    // ERRORED.
    private val wasShown: Boolean
        get() = phase == Phase.VISIBLE || phase == Phase.ERRORED

    // show() sets PRESENTING, onAdVisible moves it to VISIBLE, and routePostLoadFailure moves
    // VISIBLE to ERRORED.
    enum class Phase { LOADING, PRESENTING, VISIBLE, ERRORED }

    // The outcome of the suspending presenter call.
    enum class PresentationTerminalEvent { DISMISSED, FAILED }

    // ── load ----------------------------------------------------------

    override fun load() {
        // Counts UTF-8 bytes, not characters: "éa" is 2 characters but 3 bytes.
        val admBytes = adm.toByteArray(Charsets.UTF_8).size
        // On rejection the load fails synchronously and no coroutine is launched. Empty adm is
        // reported as "empty_vast" and anything else as "oversize_adm", both under code 100 with
        // the parse reason overridden.
        if (trackAdmSizeRejection(rendererTelemetry, admBytes)) {
            trackVastFailure(100, if (admBytes == 0) "empty_vast" else "oversize_adm")
            listener.onLoadError()
            return
        }
        // Without a working WebView bridge the video cannot be driven: fail the load.
        if (!vastWebView.isBridgeSupported()) {
            // This check runs before any network work, so an unsupported WebView fails
            // immediately.
            logger.e("load fail: BRIDGE_UNSUPPORTED (isBridgeSupported=false)")
            rendererTelemetry.track("renderer_load_failed", reason = "bridge_unsupported")
            listener.onLoadError()
            return
        }
        // The pipeline runs on the main-immediate scope; blocking steps switch to ioDispatcher.
        scope.launch {
            // withTimeoutOrNull cancels the pipeline at the deadline and returns null, which is
            // reported as "loading_indicator_timeout".
            val result = withTimeoutOrNull(LOAD_TIMEOUT) { loadPipeline() }
            when (result) {
                null -> {
                    logger.e("load fail: LOAD_TIMEOUT after $LOAD_TIMEOUT")
                    rendererTelemetry.track("renderer_load_failed", reason = "loading_indicator_timeout")
                    listener.onLoadError()
                }
                is CXResult.Success -> {
                    rendererTelemetry.track("renderer_creative_size_bytes", value = admBytes.toLong())
                    rendererTelemetry.track("renderer_load_success")
                    listener.onLoad()
                    // From here on, WebView failures are routed by the phase at the time they
                    // arrive, whether before show, while presenting or while visible.
                    observePostLoadError()
                }
                is CXResult.Failure -> {
                    logger.e(
                        "load fail (pipeline): error=${result.error} vastCode=${result.error.toVastErrorCode()}",
                    )
                    // Failures carrying a VAST code get VAST-domain telemetry plus
                    // trackVastFailure; failures without one go through emitRendererFailure.
                    val vastCode = result.error.toVastErrorCode()
                    if (vastCode != null) {
                        rendererTelemetry.track(
                            "renderer_load_failed",
                            reason = "initial_load_failure",
                            errorDomain = VAST_ERROR_DOMAIN,
                            errorCode = vastCode,
                        )
                        // Passes the field set by loadPipeline, for example "invalid_media_url"
                        // when no rendition was usable, which takes precedence over the 403 reason
                        // "no_supported_media".
                        trackVastFailure(vastCode, mediaReasonOverride = mediaReasonOverride)
                    } else {
                        emitRendererFailure(rendererTelemetry, result.error, "renderer_load_failed", "initial_load_failure")
                    }
                    listener.onLoadError()
                }
            }
        }
    }

    private suspend fun loadPipeline(): CXResult<Unit> {
        // Cleared so a reason left by an earlier run cannot leak into this one.
        mediaReasonOverride = null
        // 1. VAST XML → InLine.
        val resolved = when (val result = resolver.resolve(adm)) {
            is CXResult.Failure -> {
                val vastCode = result.error.toVastErrorCode()
                // Only codes 300, 301 and 302 emit wrapper telemetry; every resolver failure is
                // returned unchanged for load() to report.
                if (vastCode != null && vastCode in WRAPPER_ERROR_CODES) {
                    rendererTelemetry.track(
                        "renderer_vast_wrapper_resolution",
                        reason = "failed",
                        errorDomain = VAST_ERROR_DOMAIN,
                        errorCode = vastCode,
                    )
                }
                return result
            }
            is CXResult.Success -> result.value
        }
        // Stored before media selection so fireErrorBeacon can reach the ad's error URLs on later
        // failures.
        resolvedAd = resolved
        // wrapperDepth 0 means the adm was an InLine ad directly.
        if (resolved.wrapperDepth > 0) {
            rendererTelemetry.track("renderer_vast_wrapper_resolution", reason = "resolved")
        }

        // 2. Select + download.
        val mediaFile = VastMediaFileSelector.select(
            resolved.ad.linear.mediaFiles,
            screenWidthPx,
            screenHeightPx,
            resolveMediaTargetBitrate(),
        )
        // The selector returns null when no rendition fits; the pipeline records 403, beacons it
        // and returns the failure.
        if (mediaFile == null) {
            mediaReasonOverride = "invalid_media_url"
            val failure = vastFailure(403, "No media file with a usable URL.")
            fireErrorBeacon(403)
            return failure
        }
        assetUri = mediaFile.url
        // A download failure beacons its own VAST code, or 900 when it has none, and the original
        // failure is returned.
        val file = when (val result = downloader.download(mediaFile)) {
            is CXResult.Failure -> {
                // Unknown media failures are reported as VAST error 900.
                fireErrorBeacon(result.error.toVastErrorCode() ?: 900)
                return result
            }
            is CXResult.Success -> result.value
        }
        downloadedFile = file

        // 3. Coordinator, with the duration read from the downloaded file when available.
        val probedMediaDuration = withContext(ioDispatcher) { probeMediaDurationSeconds(file) }
        // 15.5 becomes a 15.5-second Duration; null leaves the duration for the coordinator to
        // learn during playback.
        val mediaDuration = probedMediaDuration?.seconds
        // The coordinator receives the remote media URL, while the WebView plays the local copy.
        val coordinator = VastPlaybackCoordinator(
            resolved.ad,
            mediaFile.url,
            mutedByDefault,
            eventTracker,
            rendererTelemetry,
            createCoordinatorListener(),
            mediaDuration,
        )
        this.coordinator = coordinator

        // The bridge is registered before the harness loads so that harness events reach the
        // coordinator from the start; a false result fails with BridgeUnsupported.
        if (!vastWebView.registerBridge(createBridge(coordinator))) {
            return RendererError.BridgeUnsupported("VastWebView").toCloudXError().toFailure()
        }

        // 4. Load the local file harness.
        if (!file.exists()) {
            rendererTelemetry.track("renderer_vast_media_missing")
        }
        // mediaUrlFor turns the local file into the URL given to the harness's video element.
        val harnessHtml = buildHarnessHtml(VastWebView.mediaUrlFor(file), mutedByDefault)
        val loadResult = vastWebView.loadVideoHtml(harnessHtml)
        // The OMID session is created only after a successful harness load and is stored on both
        // the coordinator and the field.
        if (loadResult is CXResult.Success) {
            if (resolved.wrapperDepth > 0) {
                rendererTelemetry.track("renderer_vast_wrapper_depth", reason = resolved.wrapperDepth.toString())
            }
            coordinator.omidSession = createOmidSession(resolved.ad.verifications).also { omidSession = it }
            // Uses the probed duration when one exists, otherwise the coordinator's duration.
            markOmidLoaded(mediaDuration ?: coordinator.duration)
        }
        // A failed harness load is returned as the pipeline failure, with no OMID session created.
        return loadResult
    }

    private suspend fun resolveMediaTargetBitrate(): Int {
        // An explicit constructor value wins and skips the connection lookup.
        mediaTargetBitrateKbps?.let { return it }
        return withContext(ioDispatcher) {
            val connectionInfo = ConnectionInfoProvider.instance(context).getConnectionInfo()
            // A null connectionInfo passes a null type to bitrateForConnection.
            VastMediaFileSelector.bitrateForConnection(connectionInfo?.type)
        }
    }

    /** Reports the OMID `loaded` event with the skip offset in seconds. */
    private fun markOmidLoaded(duration: Duration) {
        // A rewarded ad may get a null offset, meaning not skippable; an interstitial always gets
        // a skip floor.
        val skipOffset: Duration? = if (isRewarded) {
            resolveRewardedSkipOffset(playerSkipDelay, resolvedAd?.ad?.linear?.skipOffset, duration)
        } else {
            resolveSkipFloor(playerSkipDelay, resolvedAd?.ad?.linear?.skipOffset, duration)
        }
        // For example, a 7500 ms offset gives markLoaded(true, 7.5f), and a null offset gives
        // markLoaded(false, 0f).
        omidSession?.markLoaded(
            skipOffset != null,
            ((skipOffset?.inWholeMilliseconds ?: 0L) / 1000.0).toFloat(),
        )
    }

    /** Watches the WebView for an unrecoverable error after a successful load. */
    private fun observePostLoadError(): Job = scope.launch {
        // Suspends until the flow yields true.
        vastWebView.hasUnrecoverableError.first { it }
        if (destroyed) return@launch
        // The impression is cancelled so that a broken ad is not counted.
        impressionJob?.cancel()
        // Prefers the WebView's recorded error and falls back to a generic unrecoverable-WebView
        // error.
        val error = vastWebView.lastLoadError.value
            ?: RendererError.UnrecoverableWebViewError("VastWebView").toCloudXError()
        emitRendererFailure(rendererTelemetry, error, "renderer_render_failed", "post_load_failure")
        routePostLoadFailure()
    }

    // ── show -----------------------------------------------------------

    override fun show() {
        // Set before anything else, so a post-load error during presentation maps to onShowError.
        phase = Phase.PRESENTING
        registerCertControlSurface()

        // Viewable impression: fires once the gate qualifies; fire order is
        // trackers → OMID → onImpression.
        impressionJob = scope.launch {
            // Turns the visible percent into a boolean at 50 or more: 49.9 feeds false and 50
            // feeds true.
            val visibilityFeeder = launch {
                visibilityTracker.visiblePercent.collect { percent ->
                    impressionGate.onVisibilityChanged(percent >= VIEWABLE_IMPRESSION_VISIBLE_PERCENT)
                }
            }
            // Suspends until the gate qualifies, which by default needs 2 seconds of continuous
            // visibility.
            impressionGate.qualified.first()
            // Stops the feeder so the gate gets no further updates after it has qualified.
            visibilityFeeder.cancel()
            // Set before the callbacks run, so destroy sees the impression as fired.
            impressionFired = true
            coordinator?.fireImpression()
            omidSession?.fireImpression()
            listener.onImpression()
        }

        // Runs alongside the impression job; present suspends for the whole lifetime of the
        // container.
        scope.launch {
            val event = try {
                presenter.present(context, buildPresentation())
                PresentationTerminalEvent.DISMISSED
            } catch (error: CancellationException) {
                // On cancellation, such as destroy's cancelChildren, the impression is cancelled
                // and no terminal callback is delivered.
                impressionJob?.cancel()
                throw error
            } catch (error: Throwable) {
                // Any other throwable becomes FAILED instead of propagating.
                PresentationTerminalEvent.FAILED
            }
            // Once the container is gone, the impression can no longer fire.
            impressionJob?.cancel()
            handlePresentationTerminalEvent(event)
        }
    }

    private fun buildPresentation(): VastPresentation {
        val clickThroughUrl = resolvedAd?.ad?.linear?.clickThroughUrl
        // CTA text is shown only when a click-through exists: the configured text, or "Learn More"
        // if none is configured.
        val ctaText = if (clickThroughUrl != null) configuredCtaText ?: DEFAULT_CTA_TEXT else null
        return VastPresentation(
            view = vastWebView,
            ctaText = ctaText,
            orientation = orientation,
            uiState = uiState,
            listener = createContainerListener(),
            rendererTelemetry = rendererTelemetry,
        )
    }

    private fun onAdVisible() {
        // Ignores calls after destroy or a terminal callback, or outside PRESENTING, so a repeated
        // onVisible cannot restart the video.
        if (destroyed || terminalReported || phase != Phase.PRESENTING) return
        phase = Phase.VISIBLE
        // Start point for the TTFF measurement.
        visibleAtMillis = timeProviderService.uptimeMillis()
        rendererTelemetry.track("renderer_render_success")
        listener.onShow()
        // Re-checked because the listener's onShow may destroy the ad synchronously.
        if (!destroyed) {
            vastWebView.startVideo()
            // With an unknown duration this arms the 60-second fallback until onDurationKnown
            // re-arms it.
            scheduleEscapeHatch()
        }
    }

    /**
     * Presentation terminal: ERRORED → onHide; DISMISSED while VISIBLE →
     * onComplete when reward-eligible, then onHide; anything else is a
     * presentation failure mapped by phase. Delivered at most once.
     */
    private fun handlePresentationTerminalEvent(terminalEvent: PresentationTerminalEvent) {
        if (destroyed) return
        // Example: a rewarded ad dismissed while VISIBLE before its threshold tracks the forfeit
        // and then calls onHide, with no onComplete.
        deliverTerminalOnce {
            if (phase == Phase.ERRORED) {
                listener.onHide()
                // The return leaves the enclosing function through the inline lambda.
                return
            }
            if (terminalEvent == PresentationTerminalEvent.DISMISSED && phase == Phase.VISIBLE) {
                if (rewardEligible) {
                    listener.onComplete()
                } else if (isRewarded) {
                    rendererTelemetry.track("fullscreen_reward_forfeit")
                }
                listener.onHide()
                return
            }
            // Reached for FAILED, or for DISMISSED before VISIBLE; a dismissal while PRESENTING
            // therefore yields onShowError.
            rendererTelemetry.track("renderer_render_failed", reason = "presentation_failure")
            deliverPhaseFailure()
        }
    }

    private inline fun deliverTerminalOnce(block: () -> Unit) {
        // The flag is set before the block runs, so any re-entrant call from a listener does
        // nothing.
        if (terminalReported) return
        terminalReported = true
        block()
    }

    /**
     * Delivers the phase-derived failure terminal: VISIBLE/ERRORED → onHide;
     * LOADING → onLoadError; PRESENTING → onShowError.
     */
    private fun deliverPhaseFailure() {
        when (phase) {
            Phase.VISIBLE, Phase.ERRORED -> listener.onHide()
            Phase.LOADING -> listener.onLoadError()
            Phase.PRESENTING -> listener.onShowError()
        }
    }

    private fun routePostLoadFailure() {
        when (phase) {
            Phase.VISIBLE -> {
                phase = Phase.ERRORED
                // When a container is dismissed, the presenter call returns and
                // handlePresentationTerminalEvent sees ERRORED and calls onHide; onHide is
                // delivered here only when there was no container to dismiss.
                if (dismissContainer()) {
                    rendererTelemetry.track("renderer_fullscreen_crash_close")
                    return
                }
                deliverTerminalOnce { listener.onHide() }
            }
            Phase.LOADING, Phase.PRESENTING -> {
                // The failure terminal is delivered first, so the DISMISSED event that follows the
                // dismissal finds terminalReported already set.
                deliverTerminalOnce { deliverPhaseFailure() }
                dismissContainer()
            }
            // ERRORED has already been routed once.
            Phase.ERRORED -> Unit
        }
    }

    // ── Listeners ------------------------------------------------------

    private fun createContainerListener() = object : VastPresentation.Listener {
        override fun onClose() {
            // Close is ignored outside VISIBLE.
            if (phase != Phase.VISIBLE) return
            // Close tracking fires only during the video; closing an end card does not fire it.
            if (!endCardsPresented) {
                coordinator?.fireClose()
            }
            // Each close moves to the next end card until none is left, and then the container is
            // dismissed.
            val nextIndex = endCardIndex + 1
            if (endCardController?.cardAt(nextIndex) != null) {
                showEndCard(nextIndex)
                return
            }
            dismissContainer()
        }

        override fun onControlsReady(controls: VastOverlayControls) {
            // Without an OMID session no obstructions are registered.
            val session = omidSession ?: return
            // Cleared first so that repeated onControlsReady calls do not register duplicates.
            session.removeAllFriendlyObstructions()
            session.addFriendlyObstruction(controls.close, FriendlyObstructionPurpose.CLOSE_AD, "SDK close button")
            session.addFriendlyObstruction(controls.countdown, FriendlyObstructionPurpose.VIDEO_CONTROLS, "SDK countdown")
            session.addFriendlyObstruction(controls.skip, FriendlyObstructionPurpose.VIDEO_CONTROLS, "SDK skip button")
            controls.cta?.let { cta ->
                session.addFriendlyObstruction(cta, FriendlyObstructionPurpose.OTHER, "SDK CTA")
            }
            session.addFriendlyObstruction(
                controls.videoTapCatcher,
                FriendlyObstructionPurpose.OTHER,
                "SDK video tap surface",
            )
            session.addFriendlyObstruction(
                controls.endCardTapCatcher,
                FriendlyObstructionPurpose.OTHER,
                "SDK end card tap surface",
            )
        }

        override fun onCtaClick() {
            openLinearClickThrough()
        }

        override fun onEndCardClick() {
            // Taps on a card with no click-through are ignored.
            val card = endCardController?.cardAt(endCardIndex) ?: return
            val clickThroughUrl = card.clickThroughUrl ?: return
            // Trackers and onClick fire only if opening the link succeeds.
            openClickThrough(clickThroughUrl) {
                eventTracker.fireClickTrackings(card.clickTrackingUrls, clickMacros())
            }
        }

        override fun onSkip() {
            // Skip is ignored before VISIBLE or once end cards are showing.
            if (phase != Phase.VISIBLE || endCardsPresented) return
            coordinator?.fireSkip()
            escapeHatchJob?.cancel()
            // dismissIfEmpty true means a skip with no end cards closes the container, whereas
            // completion shows a close button instead.
            presentEndCards(dismissIfEmpty = true)
        }

        override fun onVideoClick() {
            openLinearClickThrough()
        }

        override fun onVisible() {
            onAdVisible()
        }
    }

    private fun createCoordinatorListener() = object : VastPlaybackCoordinator.Listener {
        override fun onDurationKnown(duration: Duration) {
            // A duration learned later re-arms the guard with the real remaining time, but only
            // while the video is still playing.
            if (phase != Phase.VISIBLE || videoCompleted || endCardsPresented) return
            scheduleEscapeHatch()
        }

        override fun onPlaybackCompleted() {
            if (destroyed || endCardsPresented) return
            // Completion makes the ad reward-eligible regardless of the skip threshold.
            impressionGate.onCompletedWhileVisible()
            rewardEligible = true
            videoCompleted = true
            escapeHatchJob?.cancel()
            presentEndCards(dismissIfEmpty = false)
        }

        override fun onPlaybackError(code: Int?, message: String) {
            if (destroyed) return
            rendererTelemetry.track(
                "renderer_render_failed",
                reason = "post_load_failure",
                errorDomain = VAST_MEDIA_ERROR_DOMAIN,
                errorCode = code,
            )
            // Playback errors follow the same phase routing as WebView errors.
            routePostLoadFailure()
        }

        override fun onPlaybackPaused() {
            // The escape hatch counts visible playback time only.
            escapeHatchJob?.cancel()
        }

        override fun onPlaybackPositionChanged(position: Duration, duration: Duration) {
            // The gate receives progress before the phase checks below, so it is fed even when the
            // UI is not updated.
            impressionGate.onPlaybackProgress(position)
            if (videoCompleted || endCardsPresented || phase != Phase.VISIBLE) return
            uiState.value = if (isRewarded) {
                val threshold = resolveRewardedSkipOffset(
                    playerSkipDelay,
                    resolvedAd?.ad?.linear?.skipOffset,
                    duration,
                )
                // Latched and never reset: with a 5-second threshold, position 5.0s makes the ad
                // eligible.
                if (threshold != null && position >= threshold) rewardEligible = true
                rewardedUiState(position, duration, threshold)
            } else {
                interstitialUiState(position, duration)
            }
        }

        override fun onPlaybackResumed() {
            // Resume re-arms the guard from the current position.
            if (phase != Phase.VISIBLE || videoCompleted || endCardsPresented) return
            scheduleEscapeHatch()
        }

        override fun onPlaybackStarted() {
            if (phase != Phase.VISIBLE) return
            // TTFF is reported on the first start only.
            reportTtff()
            val hasClickThrough = resolvedAd?.ad?.linear?.clickThroughUrl != null
            // The CTA and video taps are enabled only once playback starts, and only when a
            // click-through exists.
            uiState.value = uiState.value.copy(
                showCta = hasClickThrough,
                videoClickable = hasClickThrough,
            )
        }
    }

    // ── Countdown UI state -------------------------------------------------

    private fun interstitialUiState(position: Duration, duration: Duration): VastContainerUiState {
        // Example: floor 5s at position 1.2s leaves 3.8s, so the countdown is ceil(3.8) = 4 and
        // progress is 3.8 / 5 = 0.76.
        val skipFloor = resolveSkipFloor(playerSkipDelay, resolvedAd?.ad?.linear?.skipOffset, duration)
        val remaining = skipFloor - position
        if (remaining.isPositive()) {
            return uiState.value.copy(
                countdownSeconds = ceil(remaining.toDouble(DurationUnit.SECONDS)).toInt(),
                countdownProgress = (remaining / skipFloor).toFloat(),
                skipVisible = false,
            )
        }
        // Once the floor is reached, the countdown clears and skip appears; other fields are
        // copied over.
        return uiState.value.copy(
            countdownSeconds = null,
            skipVisible = true,
        )
    }

    private fun rewardedUiState(position: Duration, duration: Duration, threshold: Duration?): VastContainerUiState {
        if (threshold == null) {
            // No skip threshold: count down to the end of the video.
            val remaining = (duration - position).coerceAtLeast(Duration.ZERO)
            return uiState.value.copy(
                countdownSeconds = if (duration.isPositive()) {
                    ceil(remaining.toDouble(DurationUnit.SECONDS)).toInt()
                } else {
                    null
                },
                countdownProgress = if (duration.isPositive()) (remaining / duration).toFloat() else 1f,
                skipVisible = false,
            )
        }
        // Same arithmetic as the interstitial, measured against the rewarded threshold.
        val remaining = threshold - position
        if (remaining.isPositive()) {
            return uiState.value.copy(
                countdownSeconds = ceil(remaining.toDouble(DurationUnit.SECONDS)).toInt(),
                countdownProgress = (remaining / threshold).toFloat(),
                skipVisible = false,
            )
        }
        // A rewarded ad shows close rather than skip once the threshold passes.
        return uiState.value.copy(
            countdownSeconds = null,
            closeVisible = true,
        )
    }

    // ── Escape hatch ------------------------------------------------------

    /**
     * Re-arms the stall guard: remaining playback plus [ESCAPE_HATCH_SLACK], or
     * [ESCAPE_HATCH_FALLBACK] while the duration is unknown.
     */
    private fun scheduleEscapeHatch() {
        escapeHatchJob?.cancel()
        // Both fall back to zero when there is no coordinator.
        val duration = coordinator?.duration ?: Duration.ZERO
        val position = coordinator?.position ?: Duration.ZERO
        // Example: duration 30s at position 10s gives 20 + 5 = 25s; a position past the duration
        // coerces to 0, giving 5s.
        val timeout = if (duration.isPositive()) {
            (duration - position).coerceAtLeast(Duration.ZERO) + ESCAPE_HATCH_SLACK
        } else {
            ESCAPE_HATCH_FALLBACK
        }
        escapeHatchJob = scope.launch {
            delay(timeout)
            // A stalled player moves on to the end cards (or a close button).
            if (!destroyed && !videoCompleted && !endCardsPresented) {
                // dismissIfEmpty false means that with no end cards the close button is shown
                // rather than dismissing.
                presentEndCards(dismissIfEmpty = false)
            }
        }
    }

    // ── End cards ---------------------------------------------------------

    private fun presentEndCards(dismissIfEmpty: Boolean) {
        // Set first so re-entrant callbacks already see end cards as started.
        endCardsPresented = true
        val resolvedAd = resolvedAd
        // Without a resolved ad there is nothing to show, so the container is dismissed.
        if (resolvedAd == null) {
            dismissContainer()
            return
        }
        // Every caller checks endCardsPresented beforehand, so the controller is built at most
        // once per ad.
        val controller = VastEndCardController(resolvedAd.ad, decConfig, screenWidthPx, screenHeightPx)
        endCardController = controller
        if (controller.cards.isEmpty()) {
            if (dismissIfEmpty) {
                dismissContainer()
                return
            }
            // Replaces the whole state, which clears the countdown and CTA and leaves only close.
            uiState.value = VastContainerUiState(closeVisible = true)
            return
        }
        showEndCard(0)
    }

    private fun showEndCard(index: Int) {
        // An out-of-range index shows nothing and leaves endCardIndex unchanged.
        val card = endCardController?.cardAt(index) ?: return
        endCardIndex = index
        vastWebView.loadEndCardHtml(card.html)
        rendererTelemetry.track("renderer_end_card_shown", reason = card.kind)
        // Creative navigations are routed only for cards that opt in; null clears the previous
        // card's handler.
        vastWebView.endCardNavigationHandler = if (card.routesCreativeClick) ::routeEndCardCreativeClick else null
        eventTracker.fireTrackingEvent(VastTrackingEvent.CREATIVE_VIEW, card.creativeViewUrls, clickMacros())
        // Close shows immediately when the delay is zero; otherwise it stays hidden until the job
        // below reveals it.
        uiState.value = VastContainerUiState(
            closeVisible = !closeButtonDelay.isPositive(),
            endCardClickable = card.clickThroughUrl != null,
        )
        // Cancels the previous card's pending close reveal.
        endCardCloseJob?.cancel()
        if (closeButtonDelay.isPositive()) {
            endCardCloseJob = scope.launch {
                delay(closeButtonDelay)
                uiState.value = uiState.value.copy(closeVisible = true)
            }
        }
    }

    /** Routes a creative-initiated navigation from the current end card. */
    private fun routeEndCardCreativeClick(url: String, touchAtMs: Long): Boolean {
        // Returns false when no card is current; true tells the WebView the navigation was
        // handled.
        val card = endCardController?.cardAt(endCardIndex) ?: return false
        openClickThrough(url, touchAtMs) {
            eventTracker.fireClickTrackings(card.clickTrackingUrls, clickMacros())
        }
        return true
    }

    // ── Clicks -------------------------------------------------------------

    private fun openLinearClickThrough() {
        val clickThroughUrl = resolvedAd?.ad?.linear?.clickThroughUrl ?: return
        // Linear click trackers fire through the coordinator.
        openClickThrough(clickThroughUrl) { coordinator?.fireClickTrackings() }
    }

    private fun openClickThrough(url: String, webViewTouchAtMs: Long? = null, fireTrackings: () -> Unit) {
        // Telemetry, trackers and onClick run only on success; a failure tracks only the denial.
        externalLinkHandler(url)
            .onSuccess {
                // Example: a touch at 1000 ms with the current time at 1180 gives 180 ms; a null
                // or non-positive touch time gives null, and clock skew clamps to 0.
                val touchLatencyMs = webViewTouchAtMs
                    ?.takeIf { it > 0L }
                    ?.let { touchAt -> (timeProviderService.uptimeMillis() - touchAt).coerceAtLeast(0L) }
                trackWebViewClick(rendererTelemetry, url, touchLatencyMs)
                fireTrackings()
                listener.onClick()
            }
            .onFailure {
                rendererTelemetry.track("method_renderer_navigation_denied", reason = "external_open_failed")
            }
    }

    // Macros carry the current playback position and the asset URI; the remaining two are null.
    private fun clickMacros() = VastMacroValues(coordinator?.position, assetUri, null, null)

    // ── Reporting ----------------------------------------------------------

    private fun fireErrorBeacon(vastErrorCode: Int) {
        // With no resolved ad, such as after a resolver failure, no beacon is sent.
        resolvedAd?.ad?.errorUrls?.let { errorUrls ->
            eventTracker.fireError(errorUrls, vastErrorCode, assetUri)
        }
    }

    private fun trackVastFailure(
        vastCode: Int,
        parseReasonOverride: String? = null,
        mediaReasonOverride: String? = null,
    ) {
        rendererTelemetry.track("renderer_vast_error_code", reason = vastCode.toString())
        // A parse reason wins and returns early: trackVastFailure(100, "empty_vast") tracks parse
        // error "empty_vast" and no media reason.
        val parseReason = parseReasonOverride ?: when (vastCode) {
            100 -> "malformed_xml"
            102 -> "version_unsupported"
            303 -> "no_ad"
            else -> null
        }
        if (parseReason != null) {
            rendererTelemetry.track("renderer_vast_parse_error", reason = parseReason)
            return
        }
        // Example: 403 with the override "invalid_media_url" tracks renderer_no_compatible_media
        // with that reason; codes with no mapping track only the error code.
        val mediaReason = mediaReasonOverride ?: when (vastCode) {
            201 -> "no_linear_creative"
            403 -> "no_supported_media"
            else -> null
        }
        if (mediaReason != null) {
            rendererTelemetry.track("renderer_no_compatible_media", reason = mediaReason)
        }
    }

    private fun reportTtff() {
        if (ttffReported) return
        ttffReported = true
        // Example: visible at 5000 and started at 5420 gives 420 ms; if visibleAtMillis is null
        // the flag is still set, so nothing is ever reported.
        visibleAtMillis?.let { shownAt ->
            val ms = (timeProviderService.uptimeMillis() - shownAt).coerceAtLeast(0L)
            rendererTelemetry.track("renderer_video_ttff_ms", value = ms)
        }
    }

    private fun registerCertControlSurface() {
    }

    // ── destroy -------------------------------------------------------------

    @Synchronized
    override fun destroy() {
        // Idempotent; with @Synchronized, concurrent calls tear down only once.
        if (destroyed) return
        destroyed = true
        // Unregister the cert control surface only if this ad still owns it.
        if (certControlSurface != null &&
            CXDebugConfig.vastCertControlSurface === certControlSurface
        ) {
            CXDebugConfig.vastCertControlSurface = null
        }
        certControlSurface = null
        // Tracks a close on an ad that was shown but whose impression never fired.
        if (wasShown && !impressionFired) {
            rendererTelemetry.track("renderer_close_before_impression")
        }
        // Runs before cancellation while the coordinator is still intact.
        coordinator?.reportUnfiredEvents()
        // Cancels the load, impression, presentation, escape-hatch and end-card jobs; teardown
        // then runs as a new job, and its completion cancels the scope itself.
        scope.coroutineContext.cancelChildren()
        // Release order: viewability → OMID finish → WebView → media file; each
        // step runs even if the one before it throws.
        scope.launch {
            try {
                visibilityTracker.destroy()
            } finally {
                try {
                    omidSession?.finish()
                } finally {
                    try {
                        vastWebView.destroy()
                    } finally {
                        // The cached media file is deleted last, after the WebView has been
                        // destroyed.
                        downloadedFile?.let { mediaCache.delete(it) }
                    }
                }
            }
        }.invokeOnCompletion { scope.cancel() }
    }

    companion object {
        const val DEFAULT_CTA_TEXT = "Learn More"
        const val TAG = "VastFullscreenAd"
        const val VAST_ERROR_DOMAIN = "io.cloudx.vast"
        const val VAST_MEDIA_ERROR_DOMAIN = "io.cloudx.vast.media"
        /**
         * Compared with >=, so exactly 50 percent counts as visible.
         */
        const val VIEWABLE_IMPRESSION_VISIBLE_PERCENT = 50f

        /** Load deadline; exceeding it fails the load. */
        val LOAD_TIMEOUT: Duration = 30.seconds

        /**
         * Added to the remaining playback time when arming the escape hatch.
         */
        val ESCAPE_HATCH_SLACK: Duration = 5.seconds
        /**
         * Used instead while the duration is unknown or zero.
         */
        val ESCAPE_HATCH_FALLBACK: Duration = 60.seconds

        /** Continuous visible dwell required for the viewable impression. */
        val VIEWABLE_IMPRESSION_DWELL: Duration = 2.seconds

        /** VAST wrapper error codes reported as `renderer_vast_wrapper_resolution` failures. */
        val WRAPPER_ERROR_CODES: Set<Int> = setOf(300, 301, 302)
    }
}
