/*
 * Pauses the presenter's native player, then reports the paused state, position and duration to
 * the presenter from a coroutine launched on Dispatchers.Default in the receiver scope.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.Playable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.pausePlayback(
    presenter: MediaService2Presenter,
    playable: Playable,
    isFavorite: Boolean
) {
    // Position and duration are read on the calling thread before pause(). The coroutine then uses
    // these captured values rather than reading the player again from Dispatchers.Default.
    val currentPosition = presenter.nativePlayer.currentPosition
    val duration = presenter.nativePlayer.duration
    presenter.nativePlayer.pause()

    launch(Dispatchers.Default) {
        presenter.pausePlaybackUpdate(
            state = PlayerState.PAUSED,
            currentPosition = currentPosition,
            currentPlayable = playable,
            isFavorite = isFavorite,
            duration = duration,
            metadata = null
        )
    }
}
