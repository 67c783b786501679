package com.garlano.ituner.media.service2.state

import android.support.v4.media.session.PlaybackStateCompat

/**
 * What MediaService2 shows for the player: the session state, the notification mode and the
 * playback speed follow from it.
 */
enum class PlayerState {
    IDLE,
    CONNECTING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR
}

fun PlayerState.toAndroid(): Int =
    when (this) {
        PlayerState.ERROR -> PlaybackStateCompat.STATE_ERROR
        PlayerState.CONNECTING -> PlaybackStateCompat.STATE_CONNECTING
        PlayerState.PLAYING -> PlaybackStateCompat.STATE_PLAYING
        PlayerState.STOPPED -> PlaybackStateCompat.STATE_STOPPED
        PlayerState.PAUSED -> PlaybackStateCompat.STATE_PAUSED
        PlayerState.IDLE -> PlaybackStateCompat.STATE_NONE
    }
