/*
 * Handles a connection change by unsubscribing metadata events when connected and, if a playable
 * is loaded and continuePlaying is set, launching a state refresh.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.connectionChanged(
    presenter: MediaService2Presenter,
    isConnected: Boolean,
    continuePlaying: Boolean
) {
    val playWhenCourotineReady = presenter.currentPlayable != null
    val isFavorite = presenter.isPlayableFavorite(presenter.currentPlayable)

    if (isConnected) {
        presenter.unsubscribeMetadataEvents()
    }

    if (playWhenCourotineReady && continuePlaying) {
        // This is launched whether or not isConnected is true, and isFavorite was read before the
        // launch.
        launch(CoroutineDispatchers.main()) {
            connectionChangedNow(presenter, isFavorite)
        }
    }
}
