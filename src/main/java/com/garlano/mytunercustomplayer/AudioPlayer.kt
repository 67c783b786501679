package com.garlano.mytunercustomplayer

/**
 * A single playback backend (the ExoPlayer adapter); events come back through the two callbacks.
 */
interface AudioPlayer {

    fun setDataSource(streamUrl: String, username: String?, password: String?, apiKey: String?)

    /**
     * A negative asyncSeekLimit starts at the default position (the live edge for live streams).
     */
    fun prepare(playWhenReady: Boolean, asyncSeekLimit: Long)

    fun play()

    fun pause()

    fun reset()

    fun release()

    fun isPlaying(): Boolean

    fun isBuffering(): Boolean

    fun isSeekable(): Boolean

    fun getCurrentPosition(): Long

    fun getDuration(): Long

    fun getCurrentTitle(): String

    fun setPlaybackCallback(callback: PlaybackCallback?)

    fun setMetadataCallback(callback: MetadataCallback?)

    fun seekTo(msec: Long)

    fun seekToDefaultPosition()

    fun setVolume(volume: Float)

    fun setEqualizerBandLevel(band: Short)

    interface PlaybackCallback {
        fun onPrepared()

        fun onBufferingChanged(isBuffering: Boolean)

        fun onCompletion()

        fun onError(playerTag: String, type: Int, code: Int)

        fun onSeekCompleted()

        fun onResume()
    }

    interface MetadataCallback {
        fun onMetadataChanged(title: String)
    }
}
