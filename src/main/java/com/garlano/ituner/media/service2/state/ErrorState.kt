/*
 * Errors for the media session; toAndroid gives each one its integer code.
 */
package com.garlano.ituner.media.service2.state

import android.support.v4.media.session.PlaybackStateCompat

/**
 * The error MediaService2 shows with the session state; NONE shows no message.
 */
enum class ErrorState {
    NONE,
    NETWORK_UNREACHABLE,
    GEOLOCATION_INVALID,
    PLAYABLE_UNAVAIALBLE,
    PLAYABLE_LOAD_ERROR
}

/**
 * NONE and NETWORK_UNREACHABLE both give 0, and GEOLOCATION_INVALID and PLAYABLE_UNAVAIALBLE share
 * ERROR_CODE_NOT_AVAILABLE_IN_REGION, so the code alone does not tell these pairs apart.
 */
fun ErrorState.toAndroid(): Int =
    when (this) {
        ErrorState.NONE -> 0
        ErrorState.NETWORK_UNREACHABLE -> 0
        ErrorState.GEOLOCATION_INVALID -> PlaybackStateCompat.ERROR_CODE_NOT_AVAILABLE_IN_REGION
        ErrorState.PLAYABLE_UNAVAIALBLE -> PlaybackStateCompat.ERROR_CODE_NOT_AVAILABLE_IN_REGION
        ErrorState.PLAYABLE_LOAD_ERROR -> PlaybackStateCompat.STATE_NONE
    }
