/*
 * Publishes PLAYING or PAUSED to the view, depending on shouldStartPlaying, and takes the queue
 * and playable from the presenter. It then asks the view to play, but only when starting.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState

class PublishAndStartAction(
    private val shouldStartPlaying: Boolean,
    private val presenter: PlaybackPresenter,
    private val positionUpdateInterval: Long,
    private val canSeek: Boolean,
    private val incomingDuration: Long
) {
    fun execute() {
        val stateToPublish = if (shouldStartPlaying) PlaybackState.PLAYING else PlaybackState.PAUSED
        presenter.view.updateState(
            state = stateToPublish,
            position = positionUpdateInterval,
            queueId = presenter.queueManager.getQueueId(),
            queueType = presenter.queueManager.getQueueType(),
            playable = presenter.currentPlayable,
            canSeek = canSeek,
            duration = incomingDuration,
            errorMessage = null,
            errorReason = ErrorReason.NONE,
            shouldResume = presenter.audioFocusListener.shouldResumePlayback()
        )
        // play() is called after updateState, so the view already holds PLAYING when asked to
        // start.
        if (shouldStartPlaying) {
            presenter.view.play()
        }
    }
}
