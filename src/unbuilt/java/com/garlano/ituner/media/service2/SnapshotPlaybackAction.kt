/*
 * Takes the player's position and duration and the focus listener's resume flag on the calling
 * thread. It then publishes PLAYING or PAUSED to the view on the main dispatcher, according to the
 * isPlaying argument.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SnapshotPlaybackAction(
    private val presenter: PlaybackPresenter,
    private val isPlaying: Boolean,
    private val canSeek: Boolean
) {
    fun execute(scope: CoroutineScope) {
        // These reads happen before launch, so the published values belong to the moment execute
        // was called, not to when the coroutine runs.
        val positionLocal = presenter.player.currentPosition
        val durationLocal = presenter.player.duration
        val shouldResumeLocal = presenter.audioFocusListener.shouldResumePlayback()
        scope.launch(ServiceDispatchers.mainDispatcher) {
            val state = if (isPlaying) PlaybackState.PLAYING else PlaybackState.PAUSED
            presenter.view.updateState(
                state = state,
                position = positionLocal,
                queueId = presenter.queueManager.getQueueId(),
                queueType = presenter.queueManager.getQueueType(),
                playable = presenter.currentPlayable,
                canSeek = canSeek,
                duration = durationLocal,
                errorMessage = null,
                errorReason = ErrorReason.NONE,
                shouldResume = if (isPlaying) true else shouldResumeLocal
            )
        }
    }
}
