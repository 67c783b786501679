/*
 * Pushes a connecting snapshot to the view right away on the caller's thread, with position and
 * duration zeroed and the queue index and size read live.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState

internal fun PlaybackPresenter.connectingStateUpdate(fav: Boolean) {
    view.updateView(
        state = PlaybackState.CONNECTING,
        pos = 0L,
        qIdx = queueManager.currentIndex(),
        qSize = queueManager.size(),
        now = currentPlayable,
        isFav = fav,
        td = 0L,
        sessionInfo = null,
        errorReason = ErrorReason.NONE,
        isReady = true
    )
}
