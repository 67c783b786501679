/*
 * Works like SnapshotPlaybackAction, but reads isPlaying from the player itself and can publish
 * CONNECTING. All player and focus values are read before the switch to the main dispatcher.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SnapshotStateAction(
    private val presenter: PlaybackPresenter,
    private val connecting: Boolean,
    private val canSeek: Boolean
) {
    fun execute(scope: CoroutineScope) {
        // This is read together with position and duration, so the state and the resume flag
        // describe the same instant.
        val isPlayingLocal = presenter.player.isPlaying
        val positionLocal = presenter.player.currentPosition
        val durationLocal = presenter.player.duration
        val shouldResumeLocal = presenter.audioFocusListener.shouldResumePlayback()
        scope.launch(ServiceDispatchers.mainDispatcher) {
            // connecting overrides the player: connecting=true with isPlaying=true still publishes
            // CONNECTING, yet shouldResume is true because it follows isPlayingLocal.
            val newState = if (connecting) PlaybackState.CONNECTING else if (isPlayingLocal) PlaybackState.PLAYING else PlaybackState.PAUSED
            presenter.view.updateState(
                state = newState,
                position = positionLocal,
                queueId = presenter.queueManager.getQueueId(),
                queueType = presenter.queueManager.getQueueType(),
                playable = presenter.currentPlayable,
                canSeek = canSeek,
                duration = durationLocal,
                errorMessage = null,
                errorReason = ErrorReason.NONE,
                shouldResume = if (isPlayingLocal) true else shouldResumeLocal
            )
        }
    }
}
