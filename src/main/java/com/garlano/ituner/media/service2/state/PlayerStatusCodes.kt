/*
 * Translates the player's own PlaybackState into the PlaybackStateCompat state constants that a
 * media session reports.
 */
package com.garlano.ituner.media.service2.state

import android.support.v4.media.session.PlaybackStateCompat

/**
 * The when has no else branch, so a new PlaybackState value will not compile until it is mapped
 * here.
 */
fun PlaybackState.toStatusCode(): Int =
    when (this) {
        PlaybackState.ERROR -> PlaybackStateCompat.STATE_ERROR
        PlaybackState.CONNECTING -> PlaybackStateCompat.STATE_CONNECTING
        PlaybackState.PLAYING -> PlaybackStateCompat.STATE_PLAYING
        PlaybackState.STOPPED -> PlaybackStateCompat.STATE_STOPPED
        PlaybackState.PAUSED -> PlaybackStateCompat.STATE_PAUSED
        PlaybackState.IDLE -> PlaybackStateCompat.STATE_NONE
    }
