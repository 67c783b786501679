/*
 * Pushes the prepared state to the view, PLAYING when playWhenPrepared is true and PAUSED
 * otherwise, with the final flag read live from the focus listener.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState

internal fun preparedState(
    presenter: MediaService2Presenter,
    isFavorite: Boolean,
    playWhenPrepared: Boolean,
    duration: Long,
    currentPosition: Long
) {
    val playerState = if (playWhenPrepared) PlayerState.PLAYING else PlayerState.PAUSED
    presenter.view.updateState(playerState, currentPosition, presenter.queueManager.canSkipToPrevious(), presenter.queueManager.canSkipToNext(), presenter.currentPlayable, isFavorite, duration, null, ErrorState.NONE, presenter.focusListener.shouldKeepForeground())
    // onStartedPlaying runs only after the PLAYING state has been pushed.
    if (playWhenPrepared) {
        presenter.view.onStartedPlaying()
    }
}
