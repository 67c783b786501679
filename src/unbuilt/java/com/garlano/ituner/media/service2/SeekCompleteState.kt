/*
 * Pushes the state after a seek finishes, passing the caller's playerState and keepForeground
 * through unchanged, with live queue skip flags, the presenter's current playable and
 * ErrorState.NONE.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState

internal fun seekCompleteState(
    presenter: MediaService2Presenter,
    playerState: PlayerState,
    currentPosition: Long,
    isFavorite: Boolean,
    duration: Long,
    keepForeground: Boolean
) {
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
        keepForeground
    )
}
