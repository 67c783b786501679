/*
 * Resumes the presenter's native player. A live feed that needs a resync first posts a connecting
 * state to the view from a background coroutine and seeks to the default position before play().
 * After play(), a playable that is not live is passed to onPlayableSelected on the main
 * dispatcher.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.Playable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.resumePlayer(
    presenter: MediaService2Presenter,
    isLiveFeed: Boolean,
    playable: Playable,
    isFavorite: Boolean
) {
    // 1. Jump back to the live position
    if (isLiveFeed && presenter.nativePlayer.needsLiveResync()) {
        // This update runs in a launched coroutine, so it may reach the view only after
        // seekToDefaultPosition() and play() have been called.
        launch(Dispatchers.Default) {
            presenter.view.updateView(
                playerState = PlayerState.CONNECTING,
                position = 0,
                totalSongs = presenter.queueManager.totalSongs(),
                queuePosition = presenter.queueManager.queuePosition(),
                playable = playable,
                isFavorite = isFavorite,
                duration = 0,
                metadata = null,
                error = ErrorState.NONE,
                hasAudioFocus = true
            )
        }
        presenter.nativePlayer.seekToDefaultPosition()
    }

    // 2. Resume playback
    presenter.nativePlayer.play()

    launch(Dispatchers.Main) {
        // For a live feed, resuming does not report a newly selected playable.
        if (!isLiveFeed) {
            presenter.onPlayableSelected(playable)
        }
    }
}
