/*
 * Shows the connecting state in the view. Queue counts and the current playable are kept, position
 * and duration are zero, there is no metadata or error, and audio focus is reported as held.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState

fun playConnecting(
    presenter: MediaService2Presenter,
    isFavorite: Boolean
) {
    presenter.view.updateView(
        playerState = PlayerState.CONNECTING,
        position = 0,
        totalSongs = presenter.queueManager.totalSongs(),
        queuePosition = presenter.queueManager.queuePosition(),
        playable = presenter.currentPlayable,
        isFavorite = isFavorite,
        duration = 0,
        metadata = null,
        error = ErrorState.NONE,
        hasAudioFocus = true
    )
}
