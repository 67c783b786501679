/*
 * Reads the presenter's native player state to tell whether playback is running.
 */
package com.garlano.ituner.media.service2

fun isPlayingAfterPrepare(
    presenter: MediaService2Presenter
): Boolean = presenter.nativePlayer.isPlaying
