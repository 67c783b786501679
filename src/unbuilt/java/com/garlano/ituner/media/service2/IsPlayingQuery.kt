/*
 * Reports whether the player is playing by asking the player directly.
 */
package com.garlano.ituner.media.service2

internal fun PlaybackPresenter.isPlayingQuery(): Boolean =
    player.isPlaying()
