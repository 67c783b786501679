package com.garlano.ituner.media.service2.state

/**
 * The playback presenter's state for the view; toStatusCode maps it to the session state.
 */
enum class PlaybackState {
    IDLE,
    CONNECTING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR
}
