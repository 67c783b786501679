/*
 * Pushes a stopped snapshot to the presenter's view. Queue counts and the current playable are
 * kept, while position and duration are zeroed and metadata, error and audio focus are cleared.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState

fun notifyStopped(
    presenter: MediaService2Presenter,
    isFavorite: Boolean
) {
    presenter.view.updateView(
        playerState = PlayerState.STOPPED,
        position = 0,
        totalSongs = presenter.queueManager.totalSongs(),
        queuePosition = presenter.queueManager.queuePosition(),
        playable = presenter.currentPlayable,
        isFavorite = isFavorite,
        duration = 0,
        metadata = null,
        error = ErrorState.NONE,
        hasAudioFocus = false
    )
}
