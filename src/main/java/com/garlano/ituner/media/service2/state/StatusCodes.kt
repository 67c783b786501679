/*
 * Maps each ErrorReason to an error code reported alongside a PlaybackStateCompat error state.
 */
package com.garlano.ituner.media.service2.state

import android.support.v4.media.session.PlaybackStateCompat

fun ErrorReason.toStatusCode(): Int =
    when (this) {
        // NONE and NETWORK_UNREACHABLE both yield 0, so the code alone cannot tell them apart.
        ErrorReason.NONE -> 0
        ErrorReason.NETWORK_UNREACHABLE -> 0
        ErrorReason.GEOLOCATION_INVALID -> PlaybackStateCompat.ERROR_CODE_NOT_AVAILABLE_IN_REGION
        ErrorReason.PLAYABLE_UNAVAIALBLE -> PlaybackStateCompat.ERROR_CODE_NOT_AVAILABLE_IN_REGION
        ErrorReason.PLAYABLE_LOAD_ERROR -> PlaybackStateCompat.STATE_NONE
    }
