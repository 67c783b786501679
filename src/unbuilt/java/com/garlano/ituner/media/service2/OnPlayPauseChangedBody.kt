/*
 * Takes the position and duration from the native player on the calling thread, then posts that
 * snapshot with state 2 or 3 to the view dispatcher.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.onPlayPauseChangedBody(presenter: MediaService2Presenter, isPlaying: Boolean) {
    val currentPosition: Long = presenter.nativePlayer.currentPosition
    val duration = presenter.nativePlayer.duration

    launch(VIEW_DISPATCHER) {
        val playbackState: Int = if (isPlaying) 2 else 3
        presenter.view.updateView(MediaServicePlayerState(playbackState, currentPosition), presenter.currentPlayable, duration, null)
    }
}
