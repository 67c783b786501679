/*
 * Stops playback by running post-stream tasks, dropping metadata events and forgetting the loaded
 * stream, then resets the player and updates the view on separate dispatchers.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StopTask(private val presenter: MediaService2Presenter) {

  fun run(scope: CoroutineScope) {
    presenter.runPostStreamTasks(true)
    presenter.unsubscribeMetadataEvents()
    // With this cleared, the next PlayTask prepares streams again instead of resuming.
    presenter.lastLoadedStream = null
    scope.launch(NATIVE_PLAYER_DISPATCHER) { presenter.nativePlayer.reset() }
    scope.launch(VIEW_DISPATCHER) { presenter.view.updateView(MediaServicePlayerState(4, 0), presenter.currentPlayable, 0, null) }
  }
}
