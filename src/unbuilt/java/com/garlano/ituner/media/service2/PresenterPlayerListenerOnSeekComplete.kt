/*
 * Refreshes the view in state 2 with the caller's position and duration for the current playable.
 */
package com.garlano.ituner.media.service2

internal fun MediaService2Presenter.onSeekCompleteUpdate(currentPosition: Long, duration: Long) {
    view.updateView(
        MediaServicePlayerState(2, currentPosition),
        currentPlayable,
        duration,
        null
    )
}
