/*
 * Events VideoPlayer.Impl sends to its listener; each is also a VideoTestListenerEvent.
 */
package com.obrazo.sdk.speedtestvideo

sealed class VideoPlayerListenerEvent : VideoTestListenerEvent() {
    object PlayerCancel : VideoPlayerListenerEvent()
    object PlayerPlay : VideoPlayerListenerEvent()
    object PlayerPreplayBuffer : VideoPlayerListenerEvent()
    object PlayerStall : VideoPlayerListenerEvent()
    /**
     * VideoPlayer.Impl always sends null here.
     */
    data class PlayerComplete(val meanBitrate: Int?) : VideoPlayerListenerEvent()
    /**
     * Playback position in seconds.
     */
    data class PlayerOnTime(val position: Float) : VideoPlayerListenerEvent()
    /**
     * Bitrate from the rendition list for the frame size, or the format's own bitrate when its
     * size is unknown.
     */
    data class PlayerRenditionChange(val renditionBitrate: Int) : VideoPlayerListenerEvent()
    data class PlayerFirstFrame(
        val playerHeight: Int,
        val playerWidth: Int
    ) : VideoPlayerListenerEvent()

    data class PlayerError (
        val error: VideoTestError
    ) : VideoPlayerListenerEvent()

}
