/*
 * Sets the presenter's volume and starts the player, then on the I/O dispatcher reports the
 * playable as started unless this is the initial buffer.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState
import com.garlano.mytuner.dataprovider.db.objects.Playable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun PlaybackPresenter.startPlayback(
    scope: CoroutineScope,
    isInitialBuffer: Boolean,
    playable: Playable?,
    fav: Boolean
) {
    // Only on the initial buffer of a live stream is the view told it is connecting and the player
    // moved to its default position before play.
    if (isInitialBuffer && player.isLiveStream()) {
        scope.launch(mainDispatcher) {
            view.updateView(
                state = PlaybackState.CONNECTING,
                pos = 0L,
                qIdx = queueManager.currentIndex(),
                qSize = queueManager.size(),
                now = playable,
                isFav = fav,
                td = 0L,
                sessionInfo = null,
                errorReason = ErrorReason.NONE,
                isReady = true
            )
        }
        player.seekToDefaultPosition()
    }
    player.setVolume(volume)
    player.play()
    // This coroutine is launched every time, but when isInitialBuffer is true its body does
    // nothing.
    scope.launch(ioDispatcher) {
        if (!isInitialBuffer) {
            onPlayableStarted(playable)
        }
    }
}
