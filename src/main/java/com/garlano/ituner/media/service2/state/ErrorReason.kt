package com.garlano.ituner.media.service2.state

/**
 * The playback presenter's error for the view; toStatusCode maps it to the session error code.
 */
enum class ErrorReason {
    NONE,
    NETWORK_UNREACHABLE,
    GEOLOCATION_INVALID,
    PLAYABLE_UNAVAIALBLE,
    PLAYABLE_LOAD_ERROR
}
