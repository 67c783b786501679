/*
 * Forwards a caller-chosen state, position, seekability, duration and resume flag to the view.
 * Queue id, queue type and playable come from the presenter, and the error fields are empty.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState

class PublishStateChangeAction(
    private val presenter: PlaybackPresenter,
    private val state: PlaybackState,
    private val position: Long,
    private val canSeek: Boolean,
    private val duration: Long,
    private val shouldResume: Boolean
) {
    fun execute() {
        // Queue values are read when execute runs, not when the action is built.
        presenter.view.updateState(
            state = state,
            position = position,
            queueId = presenter.queueManager.getQueueId(),
            queueType = presenter.queueManager.getQueueType(),
            playable = presenter.currentPlayable,
            canSeek = canSeek,
            duration = duration,
            errorMessage = null,
            errorReason = ErrorReason.NONE,
            shouldResume = shouldResume
        )
    }
}
