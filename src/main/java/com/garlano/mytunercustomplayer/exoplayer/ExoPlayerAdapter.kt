/*
 * Wraps a Media3 ExoPlayer behind the AudioPlayer interface and turns its state changes into
 * PlaybackCallback and MetadataCallback calls. setDataSource only stores the URL. prepare must
 * follow it, building the source through StreamUtils, attaching the nested listener and starting
 * playback if requested. The preparing flag is shared by adapter and listener: it marks that the
 * next READY state should report onPrepared, and it keeps seek discontinuities in that window from
 * being reported as completed seeks. reset detaches the listener but keeps the player reusable,
 * while release clears the listener's adapter reference and frees the player and equalizer.
 */
package com.garlano.mytunercustomplayer.exoplayer

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.garlano.mytunercustomplayer.AudioPlayer
import com.garlano.mytunercustomplayer.equalizer.EqualizerControl
import timber.log.Timber

@UnstableApi
class ExoPlayerAdapter(
    private val context: Context,
    private val equalizer: EqualizerControl,
    disableVideoTracks: Boolean
) : AudioPlayer {

    /**
     * Built once by initPlayer from the constructor, and every method works on this same instance.
     */
    private lateinit var exoPlayer: ExoPlayer
    private var sourceUrl: String? = null
    /**
     * Set by prepare and seekToDefaultPosition, and cleared by the listener on READY, IDLE or
     * ENDED.
     */
    private var preparing = false
    private var currentTitle: String = ""
    private var playbackCallback: AudioPlayer.PlaybackCallback? = null
    private var metadataCallback: AudioPlayer.MetadataCallback? = null
    private lateinit var playerListener: ExoPlayerListener
    private var released = false

    init {
        initPlayer(disableVideoTracks)
    }

    /**
     * Only the URL is stored, and the next prepare reads it.
     */
    override fun setDataSource(streamUrl: String, username: String?, password: String?, apiKey: String?) {
        this.sourceUrl = streamUrl
        Timber.d("ExoPlayer: Source set -> $streamUrl")
    }

    override fun prepare(playWhenReady: Boolean, asyncSeekLimit: Long) {
        currentTitle = ""
        // The listener is added here and removed in reset, so each prepare after a reset
        // reattaches it.
        exoPlayer.addListener(playerListener)
        preparing = true

        // setDataSource must run first, because a null sourceUrl makes the !! throw
        // NullPointerException; StreamUtils also throws for content types it does not handle.
        val source = StreamUtils.createMediaSource2(sourceUrl!!)
        exoPlayer.setMediaSources(listOf(source), false)

        exoPlayer.prepare()
        // A negative value, such as -1, starts at the default position, which is the live edge for
        // live streams; any other value is a start position in milliseconds, so 5000 starts 5 s
        // in.
        if (asyncSeekLimit < 0) {
            exoPlayer.seekToDefaultPosition()
        } else {
            exoPlayer.seekTo(asyncSeekLimit)
        }
        exoPlayer.playWhenReady = playWhenReady
    }

    override fun play() {
        exoPlayer.playWhenReady = true
    }

    override fun pause() {
        exoPlayer.playWhenReady = false
    }

    override fun reset() {
        // 🔹 Resetta player ma lo tiene vivo (può riusare source)
        exoPlayer.stop()
        // Clearing the items leaves the player empty, so the next prepare supplies a fresh source.
        exoPlayer.clearMediaItems()
        exoPlayer.playWhenReady = false
        currentTitle = ""
        // Once detached, state and metadata events reach no callbacks until the next prepare adds
        // the listener again.
        exoPlayer.removeListener(playerListener)
        currentTitle = ""
    }

    override fun release() {
        // 🔹 Distrugge davvero il player e tutti i listener
        exoPlayer.removeListener(playerListener)
        // Clearing the listener's adapter turns any event still delivered after removal into a
        // no-op.
        playerListener.onDestroy()
        released = true

        playbackCallback = null
        metadataCallback = null

        equalizer.release()
        exoPlayer.release()
    }

    override fun isPlaying(): Boolean {
        // Playing means the player wants to play and is BUFFERING or READY; a pause in READY
        // returns false, as do IDLE and ENDED.
        if (!exoPlayer.playWhenReady) return false
        return when (exoPlayer.playbackState) {
            Player.STATE_IDLE -> false
            Player.STATE_BUFFERING,
            Player.STATE_READY -> true
            else -> false
        }
    }

    override fun isBuffering(): Boolean = exoPlayer.playbackState == Player.STATE_BUFFERING

    override fun isSeekable(): Boolean = exoPlayer.isCurrentMediaItemSeekable

    override fun getCurrentPosition(): Long = exoPlayer.currentPosition

    override fun getDuration(): Long = exoPlayer.duration

    override fun getCurrentTitle(): String = currentTitle

    override fun setPlaybackCallback(callback: AudioPlayer.PlaybackCallback?) {
        playbackCallback = callback
    }

    override fun setMetadataCallback(callback: AudioPlayer.MetadataCallback?) {
        metadataCallback = callback
    }

    override fun seekTo(msec: Long) {
        exoPlayer.seekTo(msec)
    }

    override fun seekToDefaultPosition() {
        preparing = true
        exoPlayer.seekToDefaultPosition()
    }

    override fun setVolume(volume: Float) {
        exoPlayer.volume = volume
    }

    override fun setEqualizerBandLevel(band: Short) {
        // An audio session id of 0 means none is assigned yet, so the equalizer receives null
        // instead.
        equalizer.applyPreset(exoPlayer.audioSessionId.takeIf { it != 0 }, band)
    }

    private fun disableVideoRenderers(trackSelector: DefaultTrackSelector) {
        val builder = trackSelector.buildUponParameters()
        // Renderer indexes come from the built player, so this runs after build; each video-type
        // renderer is disabled through the track selector parameters.
        for (i in 0 until exoPlayer.rendererCount) {
            if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                builder.setRendererDisabled(i, true)
            }
        }
        trackSelector.setParameters(builder)
    }

    private fun initPlayer(disableVideoTracks: Boolean) {
        val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(context, adaptiveTrackSelectionFactory)
        exoPlayer = ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()

        if (disableVideoTracks) disableVideoRenderers(trackSelector)

        // Nothing plays until prepare or play sets playWhenReady.
        exoPlayer.playWhenReady = false
        // The listener is created here but is only attached in prepare.
        playerListener = ExoPlayerListener(this)
    }

    private fun clearTitle() {
        currentTitle = ""
    }

    /**
     * Keeps the adapter in a nullable field that onDestroy clears, so each callback first checks
     * it and does nothing after release.
     */
    class ExoPlayerListener(private var adapter: ExoPlayerAdapter?) : Player.Listener {

        fun onDestroy() {
            adapter = null
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            Timber.d("ExoPlayer: state=$playbackState")
            // A title survives only BUFFERING and READY, and any other state clears it.
            adapter?.let { ad ->
                if (playbackState != Player.STATE_READY &&
                    playbackState != Player.STATE_BUFFERING
                ) {
                    ad.clearTitle()
                }
                when (playbackState) {
                    Player.STATE_IDLE -> ad.preparing = false
                    Player.STATE_BUFFERING -> ad.playbackCallback?.onBufferingChanged(true)
                    // onPrepared fires once per preparation. prepare, then BUFFERING, then READY
                    // reports onBufferingChanged(true), onPrepared and onBufferingChanged(false),
                    // while a later rebuffer reports only the two buffering changes.
                    Player.STATE_READY -> {
                        if (ad.preparing) {
                            ad.preparing = false
                            ad.playbackCallback?.onPrepared()
                        }
                        ad.playbackCallback?.onBufferingChanged(false)
                    }
                    Player.STATE_ENDED -> {
                        ad.preparing = false
                        ad.playbackCallback?.onCompletion()
                    }
                    else -> {
                    }
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Timber.d("ExoPlayer: error=${error.errorCode}, name=${error.errorCodeName}")
            // Errors are reported with the fixed source "LOCAL", the Media3 error code and an
            // extra value of 0.
            adapter?.playbackCallback?.onError("LOCAL", error.errorCode, 0)
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            adapter?.let {
                // Only seek discontinuities count. While preparing, as after
                // seekToDefaultPosition, no onSeekCompleted is sent, and the following READY
                // reports onPrepared instead.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    Timber.d("ExoPlayer: seek discontinuity, preparing=${it.preparing}")
                    if (!it.preparing) {
                        it.playbackCallback?.onSeekCompleted()
                    }
                }
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            val ad = adapter ?: return
            val state = ad.exoPlayer.playbackState
            // onResume is sent only for a user-requested change while the player is READY; changes
            // caused by audio focus, noisy output or end of media are ignored.
            if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST &&
                state == Player.STATE_READY
            ) {
                ad.playbackCallback?.onResume()
            }
        }

        override fun onMetadata(metadata: Metadata) {
            val ad = adapter ?: return
            // The new title replaces the old one even when extraction returns an empty string, and
            // the metadata callback receives that same value.
            ad.currentTitle = StreamUtils.extractTitle(metadata)
            ad.metadataCallback?.onMetadataChanged(ad.currentTitle)
        }
    }
}
