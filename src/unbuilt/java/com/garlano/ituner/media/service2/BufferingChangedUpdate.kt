/*
 * Takes the player's playing flag, position and duration, plus the focus listener's
 * keep-foreground hint, on the caller's side. It then launches on the view context to map them
 * into a player state and push it, with the queue and favorite flag, to the view.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.bufferingChangedUpdate(presenter: MediaService2Presenter, isBuffering: Boolean, isFavorite: Boolean) {
    val isPlaying = presenter.nativePlayer.isPlaying()
    val currentPosition = presenter.nativePlayer.getCurrentPosition()
    val duration = presenter.nativePlayer.getDuration()
    val keepForeground = presenter.focusListener.keepForeground()
    launch(AppDispatchers.viewContext()) {
        // Buffering takes priority: buffering while isPlaying is true still reports CONNECTING,
        // not PLAYING.
        val state = if (isBuffering) PlayerState.CONNECTING else if (isPlaying) PlayerState.PLAYING else PlayerState.PAUSED
        presenter.view.updatePlayerState(state, currentPosition, presenter.queueManager.queue(), presenter.queueManager.queueTitle(), presenter.currentPlayable, isFavorite, duration, null, ErrorState.NONE, isPlaying || keepForeground)
    }
}
