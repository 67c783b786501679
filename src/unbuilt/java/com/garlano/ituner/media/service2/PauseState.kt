/*
 * Pushes a PAUSED state to the view with ErrorState.NONE and the final flag set to false.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.Playable

internal fun pauseState(
    presenter: MediaService2Presenter,
    currentPosition: Long,
    currentPlayable: Playable?,
    isFavorite: Boolean,
    currentDuration: Long
) {
    // Uses the currentPlayable argument, not presenter.currentPlayable, while the skip flags still
    // come live from the presenter's queue manager.
    presenter.view.updateState(PlayerState.PAUSED, currentPosition, presenter.queueManager.canSkipToPrevious(), presenter.queueManager.canSkipToNext(), currentPlayable, isFavorite, currentDuration, null, ErrorState.NONE, false)
}
