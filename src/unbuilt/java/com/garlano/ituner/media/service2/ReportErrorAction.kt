/*
 * Publishes an ERROR state to the view, always with the network-unreachable reason, zero position
 * and duration, and no resume.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState
import com.garlano.mytuner.dataprovider.db.objects.Playable

class ReportErrorAction(
    private val presenter: PlaybackPresenter,
    private val playable: Playable,
    private val fromStream: Boolean
) {
    fun execute() {
        // The playable comes from the constructor rather than presenter.currentPlayable, so the
        // error names the failed item.
        presenter.view.updateState(
            state = PlaybackState.ERROR,
            position = 0L,
            queueId = presenter.queueManager.getQueueId(),
            queueType = presenter.queueManager.getQueueType(),
            playable = playable,
            canSeek = fromStream,
            duration = 0L,
            errorMessage = null,
            errorReason = ErrorReason.NETWORK_UNREACHABLE,
            shouldResume = false
        )
    }
}
