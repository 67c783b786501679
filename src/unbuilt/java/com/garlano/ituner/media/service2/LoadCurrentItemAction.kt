/*
 * Starts loading whatever the presenter holds as the current playable. With nothing loaded, it
 * posts an IDLE state with zero position and duration, then returns. Otherwise it clears the
 * quality repository and turns metadata acceptance off. A radio then has its stream resolved, and
 * an episode is played by its media id.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState
import com.garlano.mytuner.dataprovider.db.objects.Episode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadCurrentItemAction(
    private val presenter: PlaybackPresenter
) {
    suspend fun execute(scope: CoroutineScope) {
        val playable = presenter.currentPlayable
        if(playable == null){
            // The IDLE update is only launched here, so execute can return before the view
            // receives it.
            scope.launch(ServiceDispatchers.mainDispatcher) {
                presenter.view.updateState(
                    state = PlaybackState.IDLE,
                    position = 0L,
                    queueId = presenter.queueManager.getQueueId(),
                    queueType = presenter.queueManager.getQueueType(),
                    playable = presenter.currentPlayable,
                    canSeek = false,
                    duration = 0L,
                    errorMessage = null,
                    errorReason = ErrorReason.NONE,
                    shouldResume = false
                )
            }
            return
        }
        presenter.qualityRepository.clear()
        presenter.onAcceptChanged(false)
        // A playable that is neither Radio nor Episode gets no step after the clear and the flag
        // reset.
        when (presenter.currentPlayable) {
            is Radio -> {
                presenter.unsubscribeMetadataStatic()
                presenter.resolveStreamSuspend()
            }
            is Episode -> {
                val mediaIdString = presenter.queueManager.getCurrentMediaId()
                if (mediaIdString != null) {
                    presenter.playWithDefaultVolume(mediaIdString, null, null)
                } else {
                    // Without a media id the episode cannot be played, so tracking is stopped.
                    presenter.stopTrackingStatic()
                }
            }
        }
    }
}
