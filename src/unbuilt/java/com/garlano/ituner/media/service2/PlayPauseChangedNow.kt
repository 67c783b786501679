/*
 * Publishes a play/pause transition to the view with live queue skip flags and the presenter's
 * current playable.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState

internal fun playPauseChangedNow(
    presenter: MediaService2Presenter,
    isPlaying: Boolean,
    currentPosition: Long,
    isFavorite: Boolean,
    duration: Long,
    keepForeground: Boolean
) {
    // For example, isPlaying true gives PLAYING with the final flag true regardless of
    // keepForeground, while false gives PAUSED and passes keepForeground through.
    val playerState = if (isPlaying) PlayerState.PLAYING else PlayerState.PAUSED

    presenter.view.updateState(
        playerState,
        currentPosition,
        presenter.queueManager.canSkipToPrevious(),
        presenter.queueManager.canSkipToNext(),
        presenter.currentPlayable,
        isFavorite,
        duration,
        null,
        ErrorState.NONE,
        if (isPlaying) true else keepForeground
    )
}
