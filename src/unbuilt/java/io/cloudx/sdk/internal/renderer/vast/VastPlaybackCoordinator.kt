package io.cloudx.sdk.internal.renderer.vast

import io.cloudx.sdk.internal.renderer.RendererTelemetry
import io.cloudx.sdk.internal.renderer.omid.OmidAdSession
import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Turns the player bridge callbacks of a VAST session into tracking and OMID video events:
 * playhead quartiles, progress offsets, playback controls, impressions and errors.
 *
 * Not thread-safe.
 */
internal class VastPlaybackCoordinator(
    private val vastAd: VastAd,
    private val assetUri: String,
    initialMuted: Boolean,
    private val eventTracker: VastEventTracker,
    private val rendererTelemetry: RendererTelemetry,
    private val listener: Listener,
    probedDuration: Duration? = null,
) : VastBridgeHandler {

    interface Listener {
        /** First playing callback of this coordinator. */
        fun onPlaybackStarted()

        fun onPlaybackPaused()
        fun onPlaybackResumed()
        fun onPlaybackCompleted()

        /**
         * Each time update, after this coordinator's own tracking fires, with the reported
         * position and the effective duration.
         */
        fun onPlaybackPositionChanged(position: Duration, duration: Duration)

        /** Player error; called after the error beacon, the OMID error and telemetry. */
        fun onPlaybackError(code: Int?, message: String)

        /** A finite duration reported by the player. */
        fun onDurationKnown(duration: Duration)
    }

    /** Quartile events derived from the player's time updates. */
    private val playheadTracker = VastPlayheadTracker { quartile -> fireQuartile(quartile) }

    /** Indices of the progress events already fired. */
    private val firedProgressOffsets = mutableSetOf<Int>()
    private var started = false
    private var skipped = false
    private var completed = false
    private var pausedByNative = false
    /** null = not yet seeded; the first volume report only seeds state, never fires mute/unmute. */
    private var lastEffectiveMuted: Boolean? = null
    /** Close fires at most once per coordinator. */
    private var closeFired = false
    /** Keeps OMID's bufferStart / bufferFinish calls paired. */
    private var omidBufferOpen = false

    /** OMID session that receives the video events; null while none is attached. */
    var omidSession: OmidAdSession? = null

    /** Effective volume handed to OMID; 0 while muted. */
    private var currentVolume: Float = if (initialMuted) 0f else 1f

    /**
     * Resolved duration: probed, else the ad's declared one, else zero; replaced by a finite
     * duration reported by the player.
     */
    var duration: Duration = probedDuration ?: vastAd.linear.duration ?: Duration.ZERO
        private set

    /**
     * Never moves backward; it is the furthest finite position reported so far.
     */
    val position: Duration get() = playheadTracker.position

    /** Fires the ad's `<Tracking>` URLs for [event], if it has any. */
    private fun fire(event: VastTrackingEvent) {
        // An event with no `<Tracking>` entry is skipped silently.
        eventTracker.fireTrackingEvent(event, vastAd.linear.trackingEvents[event] ?: return, macros())
    }

    /**
     * Quartiles see the reported duration as given, so a non-finite one fires no quartile even
     * when the resolved duration is known; only the progress events use the fallback.
     */
    override fun onTimeUpdate(position: Duration, duration: Duration) {
        playheadTracker.onTimeUpdate(position, duration)
        // A reported duration that is not finite falls back to the resolved one.
        val effectiveDuration = if (duration.isFinite()) duration else this.duration
        fireDueProgressEvents(position, effectiveDuration)
        listener.onPlaybackPositionChanged(position, effectiveDuration)
    }

    /**
     * Fires each `<Progress>` event whose offset the playhead has passed, each at most once.
     * Percent offsets are skipped while [duration] is not finite.
     */
    private fun fireDueProgressEvents(position: Duration, duration: Duration) {
        vastAd.linear.progressEvents.forEachIndexed { index, event ->
            if (index in firedProgressOffsets) return@forEachIndexed
            val offsetAt = when (val offset = event.offset) {
                is VastSkipOffset.Time -> offset.offset
                is VastSkipOffset.Percent -> if (duration.isFinite()) duration * (offset.percent / 100.0) else null
            } ?: return@forEachIndexed
            // Compares the raw reported position, so a seek past an offset fires it, and the set
            // keeps a seek back from firing it again. Example: a 10% offset on a 30 s duration
            // fires at 3 s.
            if (position >= offsetAt) {
                firedProgressOffsets.add(index)
                // The macros carry the tracker's position, which is the furthest point reached,
                // not this update's position.
                eventTracker.fireProgress(event.urls, macros())
            }
        }
    }

    /** Fires a quartile's tracking and, when a session is attached, the matching OMID event. */
    private fun fireQuartile(event: VastTrackingEvent) {
        fire(event)
        when (event) {
            VastTrackingEvent.FIRST_QUARTILE -> {
                omidSession?.videoFirstQuartile(); rendererTelemetry.track("renderer_video_first_quartile")
            }
            VastTrackingEvent.MIDPOINT -> {
                omidSession?.videoMidpoint(); rendererTelemetry.track("renderer_video_midpoint")
            }
            VastTrackingEvent.THIRD_QUARTILE -> {
                omidSession?.videoThirdQuartile(); rendererTelemetry.track("renderer_video_third_quartile")
            }
            else -> Unit
        }
    }

    /** Current macro values: playhead position and asset URI. */
    private fun macros(): VastMacroValues = VastMacroValues(
        playheadTracker.position,
        assetUri,
        null,
        null,
    )

    // ---- VastBridgeHandler -------------------------------------------------------------------

    override fun onPlaying() {
        // START, videoStart and onPlaybackStarted happen once; a later onPlaying does nothing
        // unless onPause was recorded first.
        if (!started) {
            started = true
            fire(VastTrackingEvent.START)
            // OMID videoStart with the resolved duration and the current effective volume.
            omidSession?.videoStart(duration.toDouble(DurationUnit.SECONDS).toFloat(), currentVolume)
            // Fullscreen is reported to OMID at every start.
            omidSession?.videoFullscreen()
            rendererTelemetry.track("renderer_video_start")
            listener.onPlaybackStarted()
        } else if (pausedByNative) {
            pausedByNative = false
            fire(VastTrackingEvent.RESUME)
            omidSession?.videoResume()
            listener.onPlaybackResumed()
        }
    }

    override fun onPause() {
        // A pause before the first play, a repeated pause, or one after completion is ignored.
        if (!started || pausedByNative || completed) return
        pausedByNative = true
        fire(VastTrackingEvent.PAUSE)
        omidSession?.videoPause()
        listener.onPlaybackPaused()
    }

    override fun onBufferingStart() {
        // Only stalls after the start are forwarded, so OMID's buffer events stay paired.
        if (started && !omidBufferOpen) {
            omidBufferOpen = true
            omidSession?.videoBufferStart()
        }
    }

    override fun onBufferingFinish() {
        if (omidBufferOpen) {
            omidBufferOpen = false
            omidSession?.videoBufferFinish()
        }
    }

    override fun onVolumeChange(volume: Double, muted: Boolean) {
        // A volume of zero counts as muted even when the player says it is not. Example: volume
        // 0.0 with muted false gives MUTE and an OMID volume of 0.
        val nowMuted = muted || volume <= 0.0
        currentVolume = if (nowMuted) 0f else volume.toFloat()
        // OMID gets the mute state through its volume change, and only after the start.
        if (started) omidSession?.videoVolumeChange(currentVolume)
        val previous = lastEffectiveMuted
        lastEffectiveMuted = nowMuted
        // Fires only on a change of the effective mute state. Example: volume 0.5 then 0.0 fires
        // MUTE, and a second 0.0 fires nothing.
        if (previous == null || previous == nowMuted) return
        fire(if (nowMuted) VastTrackingEvent.MUTE else VastTrackingEvent.UNMUTE)
    }

    override fun onEnded() {
        // This guard also makes onPause ignore any pause after completion.
        if (completed) return
        completed = true
        fire(VastTrackingEvent.COMPLETE)
        omidSession?.videoComplete()
        rendererTelemetry.track("renderer_video_complete")
        listener.onPlaybackCompleted()
    }

    override fun onDurationKnown(duration: Duration) {
        // A non-finite duration is dropped and the current one is kept.
        if (duration.isFinite()) {
            this.duration = duration
            listener.onDurationKnown(duration)
        }
    }

    override fun onVideoError(code: Int?, message: String) {
        // Only the first error beacons. Any later errors, whatever their code, reach neither the
        // tracker nor the listener.
        if (errored) return
        errored = true
        // VAST error beacon with the fixed code 405, then OMID, telemetry and the listener.
        eventTracker.fireError(vastAd.errorUrls, 405, assetUri)
        omidSession?.reportVideoError(message)
        rendererTelemetry.track("renderer_video_error", errorDomain = MEDIA_ERROR_DOMAIN, errorCode = code)
        listener.onPlaybackError(code, message)
    }

    /** Error handling runs at most once. */
    private var errored = false

    // ---- Control tracking --------------------------------------------------------------------

    fun fireClickTrackings() {
        // No once guard: every click fires the click trackers and OMID's videoClick.
        eventTracker.fireClickTrackings(vastAd.linear.clickTrackingUrls, macros())
        omidSession?.videoClick()
    }

    fun fireSkip() {
        // Skip fires once, even if fireSkip is called again.
        if (skipped) return
        skipped = true
        fire(VastTrackingEvent.SKIP)
        omidSession?.videoSkipped()
        rendererTelemetry.track("renderer_video_skip")
    }

    /** Fires Close at most once. */
    fun fireClose() {
        if (closeFired) return
        closeFired = true
        fire(VastTrackingEvent.CLOSE_LINEAR)
    }

    // ---- Impression ----------------------------------------------------------------------------

    fun fireImpression() {
        // No once guard: each call fires the impressions and CREATIVE_VIEW again.
        eventTracker.fireImpressions(vastAd.impressionUrls, macros())
        eventTracker.fireViewableImpressions(vastAd.viewableImpressionUrls, macros())
        fire(VastTrackingEvent.CREATIVE_VIEW)
    }

    /**
     * Reports to [rendererTelemetry] each [ALWAYS_DUE_EVENTS] event the ad has URLs for but that
     * [eventTracker] never requested. Nothing is fired late.
     */
    fun reportUnfiredEvents() {
        vastAd.linear.trackingEvents.forEach { (event, urls) ->
            if (event !in ALWAYS_DUE_EVENTS || urls.isEmpty()) return@forEach
            // The check goes by the event's XML name, so it must match the name the tracker
            // records when it fires.
            if (!eventTracker.wasRequested(event.xmlName)) {
                rendererTelemetry.track("renderer_vast_unfired_event", detail = event.xmlName)
            }
        }
    }

    private companion object {
        const val MEDIA_ERROR_DOMAIN = "io.cloudx.vast.media"

        /** `<Tracking>` event types checked by [reportUnfiredEvents]. */
        val ALWAYS_DUE_EVENTS = setOf(
            VastTrackingEvent.START,
            VastTrackingEvent.FIRST_QUARTILE,
            VastTrackingEvent.MIDPOINT,
            VastTrackingEvent.THIRD_QUARTILE,
            VastTrackingEvent.COMPLETE,
            VastTrackingEvent.CREATIVE_VIEW,
        )
    }
}
