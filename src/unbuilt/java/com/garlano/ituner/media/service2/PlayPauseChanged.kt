/*
 * Snapshots position, duration and the focus listener's keep-foreground decision in the calling
 * context, then hands them to playPauseChangedNow on a background coroutine.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.playPauseChanged(
    presenter: MediaService2Presenter,
    isPlaying: Boolean,
    isFavorite: Boolean
) {
    val currentPosition = presenter.nativePlayer.getCurrentPosition()
    val duration = presenter.nativePlayer.getDuration()

    // Read before the launch so the background update reflects focus at the moment of the change.
    val keepForeground = presenter.focusListener.shouldKeepForeground()

    launch(CoroutineDispatchers.background()) {
        playPauseChangedNow(
            presenter,
            isPlaying,
            currentPosition,
            isFavorite,
            duration,
            keepForeground
        )
    }
}
