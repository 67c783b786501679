/*
 * Pauses the player, then posts a paused snapshot to the view on the main dispatcher, with the
 * given playable and favourite flag and isReady false.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState
import com.garlano.mytuner.dataprovider.db.objects.Playable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun PlaybackPresenter.pauseAndSave(scope: CoroutineScope, playable: Playable?, fav: Boolean) {
    // Position and duration are read before pause() and captured, so the later view update shows
    // them as they stood at the pause.
    val pos = player.currentPosition
    val dur = player.duration
    player.pause()
    scope.launch(mainDispatcher) {
        view.updateView(
            state = PlaybackState.PAUSED,
            pos = pos,
            qIdx = queueManager.currentIndex(),
            qSize = queueManager.size(),
            now = playable,
            isFav = fav,
            td = dur,
            sessionInfo = null,
            errorReason = ErrorReason.NONE,
            isReady = false
        )
    }
}
