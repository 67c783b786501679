/*
 * Pushes an IDLE state to the view, using live queue skip flags and the presenter's current
 * playable, with ErrorState.NONE and the final flag fixed to true.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState

internal fun connectionChangedIdle(
    presenter: MediaService2Presenter,
    currentDuration: Long,
    currentPosition: Long,
    isFavorite: Boolean
) {
    presenter.view.updateState(PlayerState.IDLE, currentPosition, presenter.queueManager.canSkipToPrevious(), presenter.queueManager.canSkipToNext(), presenter.currentPlayable, isFavorite, currentDuration, null, ErrorState.NONE, true)
}
