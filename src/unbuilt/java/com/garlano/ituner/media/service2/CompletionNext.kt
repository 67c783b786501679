/*
 * Handles the end of playback. With no current playable it resets the view to IDLE. Otherwise it
 * records completion and clears the pending seek. It then branches by playable kind: radios try
 * another stream, and podcast episodes advance the queue or abandon playback.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.completionNext(presenter: MediaService2Presenter) {
    if (presenter.currentPlayable == null) {
        launch(AppDispatchers.viewContext()) {
            presenter.view.updatePlayerState(PlayerState.IDLE, 0L, presenter.queueManager.queue(), presenter.queueManager.queueTitle(), presenter.currentPlayable, false, 0L, null, ErrorState.NONE, false)
        }
    } else {
        presenter.analyticsManager.onPlaybackCompleted()
        presenter.setSeekPending(false)
        val currentPlayable = presenter.currentPlayable
        // Any other playable kind gets only the analytics call and seek reset, with no next step.
        if (currentPlayable is Radio) {
            // Metadata events are dropped before the next stream is tried.
            presenter.unsubscribeMetadataEvents()
            presenter.tryNextStream()
        } else if (currentPlayable is PodcastEpisode) {
            val nextItem = presenter.queueManager.nextItem()
            if (nextItem != null) {
                presenter.playQueueItem(nextItem, null, null)
            } else {
                // No next queue item means the episode was the last one, so playback is abandoned.
                presenter.onPlaybackAbandoned()
            }
        }
    }
}
