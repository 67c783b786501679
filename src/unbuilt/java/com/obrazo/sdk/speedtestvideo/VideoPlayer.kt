/*
 * Drives one video test playback through a VideoTestView's player and turns the player's callbacks
 * into VideoPlayerListenerEvents. Host.attach waits for the view to be ready, registers both
 * listeners on its player and stores the view and player; play() then sets ToActive and starts the
 * playlist. READY moves the state to Active on the first frame, BUFFERING reports a stall or a
 * pre-play buffer, and IDLE or ENDED returns to Inactive with an error or a completion event. Size
 * and format changes are mapped to bitrates, and a ticker reports the playback position while
 * Active.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.Resolution
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.video.VideoSize

/**
 * For Impl, play() starts playback only when a view has been attached through a Host; without one
 * it only changes state.
 */
interface VideoPlayer {
    fun setListener(listener: VideoPlayerListener)
    fun play()
    fun stop()

    interface Factory {
        fun create(playlist: String, renditionList: List<Resolution>): VideoPlayer
    }

    interface Host {
        val isBound: Boolean
        /**
         * The callback receives the result of waiting for the view to be ready, with the player
         * bound as part of mapping that result.
         */
        fun attach(videoPlayer: VideoPlayer, limitResolutionToViewSize: Boolean, callback: (Result<Unit>) -> Unit)
        fun release()
    }

    class Impl internal constructor(
        private val playlist: String,
        renditionList: List<Resolution>,
        private val ticker: TimerTicker
    ): VideoPlayer {

        /**
         * The two sealed parents group the states for checks: ToActive and Active are
         * ActiveOrActivating, while Inactive and ToInactive are InactiveOrDeactivating. ToActive
         * lasts from play() until the first READY.
         */
        sealed class State {
            object Inactive : InactiveOrDeactivating()
            object ToActive : ActiveOrActivating()
            object Active : ActiveOrActivating()
            object ToInactive : InactiveOrDeactivating()

            sealed class ActiveOrActivating : State()
            sealed class InactiveOrDeactivating : State()
        }

        private var state: State = State.Inactive
        private var view: VideoTestView? = null
        private val resolutionBitrateConverter = VideoResolutionBitrateConverter(renditionList)
        private var listener: VideoPlayerListener? = null
        /**
         * Reset by play() so PlayerFirstFrame is sent once per play.
         */
        private var firstFrameShown = false
        /**
         * Written by onPlayerError and read in onIdle to choose PlayerError over PlayerComplete.
         */
        private var playbackError: ExoPlaybackException? = null
        /**
         * For example, BUFFERING in ToActive sends PlayerPreplayBuffer and sets this; the next
         * READY moves to Active and, because this is set, also sends PlayerPlay.
         */
        private var stalled = false
        private val logger = Logger("VideoPlayer.kt")


        init {
            // Ticks report only while Active and a player exists; currentPosition is in
            // milliseconds, so 2500 becomes PlayerOnTime(2.5f).
            ticker.schedule(60L) {
                if (state is State.Active) {
                    view?.player?.let { player ->
                        val timeInSeconds = player.currentPosition.toFloat() / 1000f
                        listener?.onEvent(VideoPlayerListenerEvent.PlayerOnTime(timeInSeconds))
                    }
                }
            }
        }

        override fun setListener(listener: VideoPlayerListener) {
            this.listener = listener
        }

        /**
         * Both listeners are removed before the view is released so the old player sends no more
         * callbacks here. Clearing view means a later play() finds no view to start.
         */
        private fun detachView() {
            this.view?.let { view ->
                view.player?.let { player ->
                    player.removeListener(playerListener)
                    player.removeAnalyticsListener(analyticsListener)
                }
                view.release()
            }
            this.view = null
        }

        internal fun setView(view: VideoTestView?) {
            this.view = view
        }

        /**
         * The player is bound and the view stored inside the mapping of the ready result, before
         * the caller's callback sees the mapped result.
         */
        internal fun attachView(hostView: VideoTestView, limitResolutionToViewSize: Boolean, callback: (Result<Unit>) -> Unit) {
            hostView.runWhenReady(limitResolutionToViewSize) { result ->
                callback(result.map {
                    hostView.player?.let { player ->
                        player.addListener(playerListener)
                        player.addAnalyticsListener(analyticsListener)
                    }
                    setView(hostView)
                })
            }
        }

        // Callbacks

        internal val analyticsListener = object : AnalyticsListener {
            override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
                logger.debug("VideoPlayer: AnalyticsListener onVideoSizeChanged width=${videoSize.width} height=${videoSize.height}")
                handleVideoSize(videoSize.width, videoSize.height)
            }

            // Prefers a size lookup when both dimensions are positive and otherwise falls back to
            // the format's own bitrate. Both this and onVideoSizeChanged can report the same
            // change, so the listener may get repeated PlayerRenditionChange events.
            override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
                logger.debug("VideoPlayer: onDownstreamFormatChanged callback triggered!")
                val format = mediaLoadData.trackFormat
                if (format != null) {
                    logger.debug("VideoPlayer: Track format changed - width=${format.width}, height=${format.height}, bitrate=${format.bitrate}")
                    
                    if (format.width > 0 && format.height > 0) {
                        handleVideoSize(format.width, format.height)
                    } else if (format.bitrate > 0) {
                        logger.debug("VideoPlayer: Using bitrate directly: ${format.bitrate}")
                        listener?.onEvent(VideoPlayerListenerEvent.PlayerRenditionChange(format.bitrate))
                    }
                }
            }

            override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
                logger.debug("VideoPlayer: Exo Player onPlayerError error=$error")
                // A plain PlaybackException is wrapped as an unexpected-type ExoPlaybackException
                // that keeps its message, cause and error code, so onIdle can read type and
                // rendererException on every stored error.
                val error = if (error is ExoPlaybackException) {
                    error
                } else {
                    ExoPlaybackException.createForUnexpected(
                        RuntimeException(
                            error.message,
                            error.cause
                        ),
                        error.errorCode
                    )
                }
                // Only stored here; ExoPlayer moves to STATE_IDLE after an error, and that path
                // reports it through onIdle.
                setPlaybackError(error)
            }
        }

        internal val playerListener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                logger.debug("VideoPlayer: Player.Listener onVideoSizeChanged width=${videoSize.width} height=${videoSize.height}")
                handleVideoSize(videoSize.width, videoSize.height)
            }
            
            // ENDED and IDLE both end the run through onIdle; any other state is ignored.
            override fun onPlaybackStateChanged(exoPlayerState: Int) {
                when (exoPlayerState) {
                    Player.STATE_ENDED -> onIdle()
                    Player.STATE_READY -> onReady()
                    Player.STATE_BUFFERING -> onBuffering()
                    Player.STATE_IDLE -> onIdle()
                    else -> {}
                }
            }
        }

        internal fun handleVideoSize(width: Int, height: Int) {
            logger.debug("VideoPlayer: handleVideoSizeChange width=$width height=$height")
            
            // ExoPlayer reports width/height, but our converter expects Resolution(height, width)
            val renditionResolution = Resolution(height, width)
            val renditionBitrate = resolutionBitrateConverter.bitrateFor(renditionResolution)
            
            // Sizes with no matching rendition send no event, only a warning.
            if (renditionBitrate == null) {
                logger.warn("VideoPlayer: Could not find bitrate for resolution $renditionResolution")
                return
            }
            
            logger.debug("VideoPlayer: Matched bitrate: $renditionBitrate")
            listener?.onEvent(VideoPlayerListenerEvent.PlayerRenditionChange(renditionBitrate))
        }

        internal fun setPlaybackError(error: ExoPlaybackException?) {
            this.playbackError = error
        }

        private fun onFirstFrame() {
            // Only the ToActive to Active transition reports the first frame, so later READY
            // states do not send it again.
            if (state is State.ToActive) {
                state = State.Active
                logger.debug("VideoPlayer: onFirstFrame")
                listener?.onEvent(
                    VideoPlayerListenerEvent.PlayerFirstFrame(
                        playerHeight = view?.viewHeight ?: 0,
                        playerWidth = view?.viewWidth ?: 0
                    )
                )
                firstFrameShown = true
            }
        }

        private fun onReady() {
            if (!firstFrameShown) onFirstFrame()
            if (state is State.Active) {
                logger.debug("VideoPlayer: onPlaybackStateChanged (ready)")
                if (stalled) {
                    listener?.onEvent(VideoPlayerListenerEvent.PlayerPlay)
                }
                stalled = false
                // Restarted on every READY while Active; onIdle cancels it.
                ticker.start()
            }
        }

        private fun onBuffering() {
            // Buffering while Inactive or ToInactive, such as during stop(), sends nothing.
            if (state is State.ActiveOrActivating) {
                logger.debug("VideoPlayer: onBuffer (stalled)")
                stalled = true
                when (state) {
                    State.Active -> {
                        listener?.onEvent(VideoPlayerListenerEvent.PlayerStall)
                    }
                    State.ToActive -> {
                        listener?.onEvent(VideoPlayerListenerEvent.PlayerPreplayBuffer)
                    }
                    else -> {}
                }
            }
        }

        private fun onIdle() {
            // The guard makes onIdle run once per session, so ENDED followed by IDLE sends a
            // single final event.
            if (state != State.Inactive) {
                state = State.Inactive
                ticker.cancel()
                logger.debug("VideoPlayer: onIdle")
                playbackError?.let { playbackException ->
                    val errorMessage = describe(playbackException)
                    val reports = playbackException.toReports()
                    // A renderer error caused by a decoder that failed to initialise is reported
                    // as a MediaCodec error; every other error is a playback error.
                    val error = if ((playbackException.type == ExoPlaybackException.TYPE_RENDERER && playbackException.rendererException is MediaCodecRenderer.DecoderInitializationException)) {
                        VideoTestError.VideoMediaCodecException(playbackException, reports, errorMessage)
                    } else {
                        VideoTestError.VideoPlayerPlaybackException(playbackException, reports, errorMessage)
                    }
                    listener?.onEvent(VideoPlayerListenerEvent.PlayerError(error))
                    return
                }
                // No bitrate is measured here, so completion always carries null.
                listener?.onEvent(VideoPlayerListenerEvent.PlayerComplete(null))
            }
        }

        // Interface

        override fun play() {
            // Cleared so the first READY after this call reports PlayerFirstFrame again.
            this.firstFrameShown = false
            state = State.ToActive
            logger.debug("VideoPlayer: play() called with playlist: $playlist")
            view?.apply {
                setPlaylistAndPlay(playlist)
            }
        }

        override fun stop() {
            if (state is State.ActiveOrActivating) {
                val view = this.view
                // A playing view is stopped and its player's idle callback ends the run. Otherwise
                // onIdle is called directly so a final event is still sent.
                if (view != null && view.isPlaying) {
                    view.stop()
                } else {
                    onIdle()
                }
                state = State.ToInactive
                logger.debug("VideoPlayer: stop()")
            }
        }

        object Factory : VideoPlayer.Factory {
            /**
             * Builds each player with its own ticker and handler.
             */
            override fun create(playlist: String, renditionList: List<Resolution>): VideoPlayer =
                Impl(playlist, renditionList, TimerTicker.Impl(IHandler.Impl()))
        }

        /**
         * Holds one VideoTestView and remembers the player bound to it; isBound is true from the
         * mapping of a ready result until release().
         */
        class Host(private val videoTestView: VideoTestView) : VideoPlayer.Host {
            private var player: Impl? = null
            internal fun setPlayer(player: Impl) { this.player = player }

            override val isBound: Boolean
                get() = player != null

            override fun attach(videoPlayer: VideoPlayer, limitResolutionToViewSize: Boolean, callback: (Result<Unit>) -> Unit) {
                if (videoPlayer is Impl) {
                    videoPlayer.attachView(videoTestView, limitResolutionToViewSize) { result ->
                        callback(result.map {
                            setPlayer(videoPlayer)
                        })
                    }
                } else {
                    // Other VideoPlayer types are rejected because binding needs Impl's internal
                    // attachView.
                    callback(Result.Failure(VideoTestError.VideoPlayerSetupError(message = "Expected a VideoPlayer.Impl")))
                }
            }

            override fun release() {
                // Removes the player's listeners and releases its view, then unbinds so isBound
                // becomes false.
                player?.detachView()
                player = null
            }
        }
    }
}
