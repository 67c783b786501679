/*
 * Bridges the app's remote-player interface to a Google Cast player. setStreamSource stores the
 * URL and metadata, and prepareAsync later turns them into a cast MediaItem and loads it, so
 * setStreamSource must be called first. prepareAsync also registers a forwarder that passes cast
 * callbacks to whichever listener is set at that moment. The other controls and queries are passed
 * straight to the cast player, and connection states are mapped one-to-one onto the app's enum.
 */
package com.garlano.ituner.media.player.cast

import android.content.Context
import com.garlano.coreprovider.cast.GoogleCastMediaPlayer
import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.mytunercustomplayer.CustomMediaPlayer.AudioAttributes
import com.garlano.mytunercustomplayer.CustomMediaPlayer.MediaPlayerListener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Adapter that exposes [GoogleCastMediaPlayer] through the app's [RemoteMediaPlayer] contract.
 */
class GoogleCastPlayerAdapter(
    private val context: Context,
) : RemoteMediaPlayer {

    private val mediaPlayer: GoogleCastMediaPlayer = GoogleCastMediaPlayer(context)
    /**
     * One shared instance is registered again on every prepareAsync; it reads listener when each
     * callback fires.
     */
    private val castListener = CastListenerForwarder()
    /**
     * While this is null, forwarded callbacks are dropped.
     */
    private var listener: MediaPlayerListener? = null
    /**
     * These four fields are written together by setStreamSource and read only in prepareAsync.
     */
    private var streamUrl: String? = null
    private var metadataTitle: String? = null
    private var metadataSubtitle: String? = null
    private var metadataImageUrl: String? = null

    override fun prepareAsync(playWhenReady: Boolean, lastPosition: Long) {
        // All four values must be non-null, even though setStreamSource accepts null metadata. For
        // example, setStreamSource(url, "News", null, img) followed by prepareAsync throws at the
        // subtitle check.
        val streamUrl = streamUrl ?: throw NullPointerException(
            "prepareAsync() exception, StreamUrl can't be null",
        )
        val metadataTitle = metadataTitle ?: throw NullPointerException(
            "prepareAsync() exception, MetadataTitle can't be null",
        )
        val metadataSubtitle = metadataSubtitle ?: throw NullPointerException(
            "prepareAsync() exception, MetadataSubtitle can't be null",
        )
        val metadataImageUrl = metadataImageUrl ?: throw NullPointerException(
            "prepareAsync() exception, MetadataImageUrl can't be null",
        )

        val mediaInfo = GoogleCastMediaPlayer.MediaItem(
            streamUrl,
            metadataTitle,
            metadataSubtitle,
            metadataImageUrl,
        )
        // The forwarder is registered before load is called, so callbacks raised while loading can
        // reach it.
        mediaPlayer.setListener(castListener)
        mediaPlayer.load(mediaInfo, playWhenReady, lastPosition)
    }

    override fun setStreamSource(
        streamUrl: String,
        metadataTitle: String?,
        metadataSubtitle: String?,
        metadataImageUrl: String?,
    ) {
        // This only stores the values; nothing reaches the cast device until prepareAsync runs.
        this.streamUrl = streamUrl
        this.metadataTitle = metadataTitle
        this.metadataSubtitle = metadataSubtitle
        this.metadataImageUrl = metadataImageUrl
    }

    override fun play() {
        mediaPlayer.play()
    }

    override fun pause() {
        mediaPlayer.pause()
    }

    override fun seekTo(position: Long) {
        mediaPlayer.seekTo(position)
    }

    override fun seekToDefaultPosition() {
        mediaPlayer.seekToDefaultPosition()
    }

    override fun getCurrentPosition(): Long = mediaPlayer.getCurrentPosition()

    override fun getDuration(): Long = mediaPlayer.getDuration()

    override fun isPlaying(): Boolean = mediaPlayer.isPlaying()

    override fun stop() {}

    override fun release() {
        mediaPlayer.release()
    }

    override fun reset() {
        mediaPlayer.reset()
    }

    override fun setVolume(volume: Float) {}

    override fun setListener(listener: MediaPlayerListener?) {
        // This replaces any earlier listener, and the forwarder uses the new one from its next
        // callback.
        this.listener = listener
    }

    override fun setAudioAttributes(audioAttributes: AudioAttributes?) {}

    override fun setRepeatMode(repeatMode: Short) {}

    /**
     * Each cast status maps to the app status of the same name, and the when expression covers all
     * four cast values.
     */
    override fun observeConnectionStatus(): Flow<RemoteMediaPlayer.ConnectionStatus> =
        mediaPlayer.observeConnectionStatus().map {
            when (it) {
                GoogleCastMediaPlayer.ConnectionStatus.CONNECTING -> RemoteMediaPlayer.ConnectionStatus.CONNECTING
                GoogleCastMediaPlayer.ConnectionStatus.DISCONNECTING -> RemoteMediaPlayer.ConnectionStatus.DISCONNECTING
                GoogleCastMediaPlayer.ConnectionStatus.CONNECTED -> RemoteMediaPlayer.ConnectionStatus.CONNECTED
                GoogleCastMediaPlayer.ConnectionStatus.NOT_CONNECTED -> RemoteMediaPlayer.ConnectionStatus.NOT_CONNECTED
            }
        }

    override fun isConnected(): Boolean = mediaPlayer.isConnected()

    /**
     * This always returns an empty string.
     */
    override fun getStatusText(): String = ""

    /**
     * It is declared inner so that it can read the adapter's current listener field.
     */
    private inner class CastListenerForwarder : GoogleCastMediaPlayer.Listener {
        override fun onPlay() {
            listener?.onPlay()
        }

        override fun onStop() {
            listener?.onStop()
        }

        override fun onProgress(position: Int, duration: Int) {
            // Progress is tagged with the fixed source "REMOTE", and position and duration are
            // passed on unchanged.
            listener?.onProgress(
                "REMOTE",
                position,
                duration,
            )
        }

        override fun onCompletion() {
            listener?.onCompletion()
        }

        override fun onPrepared() {
            listener?.onPrepared()
        }
    }
}
