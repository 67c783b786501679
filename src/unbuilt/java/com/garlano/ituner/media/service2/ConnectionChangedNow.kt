/*
 * Reads position and duration from the native player in the caller's context, then launches the
 * IDLE state push on the background dispatcher with those values.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.connectionChangedNow(
    presenter: MediaService2Presenter,
    isFavorite: Boolean
) {
    val currentPosition = presenter.nativePlayer.getCurrentPosition()
    val duration = presenter.nativePlayer.getDuration()

    launch(CoroutineDispatchers.background()) {
        connectionChangedIdle(presenter, duration, currentPosition, isFavorite)
    }
}
