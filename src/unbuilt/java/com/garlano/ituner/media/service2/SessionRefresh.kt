/*
 * Refreshes the view with an idle snapshot for the current playable when details are asked for,
 * and unsubscribes from metadata first when subscribe is set.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun PlaybackPresenter.sessionRefresh(
    scope: CoroutineScope,
    loadDetails: Boolean,
    subscribe: Boolean
) {
    val playable = currentPlayable
    // The favourite flag comes from the playable read on entry, before any coroutine runs.
    val fav = isFavorite(playable)
    if (subscribe) {
        unsubscribeMetadata()
    }
    // Nothing is pushed when there is no current playable or loadDetails is false.
    if (playable != null && loadDetails) {
        // Position and duration are read on the immediate main dispatcher, then the view update is
        // posted as a child coroutine on the main dispatcher.
        scope.launch(mainImmediateDispatcher) {
            val pos = player.currentPosition
            val dur = player.duration
            launch(mainDispatcher) {
                view.updateView(
                    state = PlaybackState.IDLE,
                    pos = pos,
                    qIdx = queueManager.currentIndex(),
                    qSize = queueManager.size(),
                    now = currentPlayable,
                    isFav = fav,
                    td = dur,
                    sessionInfo = null,
                    errorReason = ErrorReason.NONE,
                    isReady = true
                )
            }
        }
    }
}
