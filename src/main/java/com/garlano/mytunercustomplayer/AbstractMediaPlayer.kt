package com.garlano.mytunercustomplayer

/**
 * Common contract for a playback backend; callers drive it through these calls and receive events
 * through the two listener interfaces below.
 */
interface AbstractMediaPlayer {

    /**
     * Register a callback to be invoked when the state of a media player has changed.
     *
     * @param listener Callback to be called to receive events from a media player.
     */
    fun setOnStateListener(listener: OnStateListener?)

    /**
     * Register a callback to be invoked when metadata of a media player has changed.
     *
     * @param listener Callback to be called to receive metadata change of a media player.
     */
    fun setOnMetadataListener(listener: OnMetadataListener?)

    /**
     * Sets the data source (MediaFile) to use.
     *
     * @param streamUrl    StreamUrl of the stream
     * @param streamTitle  StreamTitle, name of the station as legacy media session metadata
     * @param streamArtist StreamArtist, name of the station as legacy media session metadata
     * @param iconUrl      IconUrl, url of the image of the station as legacy media session metadata
     */
    fun setDataSource(streamUrl: String, streamTitle: String?, streamArtist: String?, iconUrl: String?)

    /**
     * Getter of the current playing Icy Metadata message.
     *
     * @return string which is current icy metadata. Could be empty string
     */
    val icyMetadata: String

    /**
     * Prepares the player asynchronously.
     *
     * @param playWhenReady If true, start playback automatically after preparation is finished.
     *                      Otherwise, playback will be started manually calling [play] method
     * @param startPosition Position in the audio source to start playback from, in milliseconds
     */
    fun prepareAsync(playWhenReady: Boolean, startPosition: Long)

    /**
     * Starts or resumes playback. If playback had previously been paused,
     * playback will continue from where it was paused.
     */
    fun play()

    /**
     * Pauses playback. Call [play] to resume.
     */
    fun pause()

    /**
     * Seeks to specified time position.
     *
     * @param position the offset in milliseconds from the start to seek to
     */
    fun seekTo(position: Long)
    fun seekToDefaultPosition()

    /**
     * @return true if playback rate and state is set to play.
     */
    val isPlaying: Boolean

    /**
     * @return duration of the media
     */
    val duration: Long

    /**
     * @return the progress of the current media.
     */
    val currentPosition: Long

    /**
     * Releases resources used by the media player.
     */
    fun release()

    /**
     * Resets the media player to the initial state.
     */
    fun reset()

    /**
     * Interface for listening get notified when different state of a media player has changed.
     */
    interface OnStateListener {
        // Called when preparation started by [prepareAsync] has finished.
        fun onPrepared()

        /**
         * Called to update the buffering status.
         *
         * @param percent the percentage (0-100) of the content
         * that has been buffered
         */
        fun onBufferingUpdate(percent: Int)
        fun onSeekComplete()
        fun onCompletion()
        // Reports a playback failure; the meaning of type and extra is left to each
        // implementation.
        fun onError(what: String, type: Int, extra: Int)
        // Reports the audio session id the player is using.
        fun onAudioSessionId(sessionId: Int)

        /**
         * Called when playWhenReady value has been changed via [AbstractMediaPlayer.play]
         * or [AbstractMediaPlayer.pause].
         */
        fun onPlayPauseChanged()
    }

    /**
     * Interface definition of a callback to be invoked to inform metadata changes in a media player.
     */
    interface OnMetadataListener {
        /**
         * Receives the new metadata text, which may be an empty string, as [icyMetadata] can be.
         */
        fun onMetadataUpdate(metadata: String)
    }
}
