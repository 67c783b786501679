/*
 * Pushes the given metadata to the view along with the current playable and the player's position
 * and duration.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.MusicMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SendMetadataTask(private val presenter: MediaService2Presenter, private val metadata: MusicMetadata) {
  fun run(scope: CoroutineScope) {
    // Position and duration are read before the launch, so the view gets the values from when run
    // was called, not from when the coroutine runs.
    val currentPosition = presenter.nativePlayer.currentPosition
    val duration = presenter.nativePlayer.duration.toLong()
    scope.launch(VIEW_DISPATCHER) {
      presenter.view.updateView(MediaServicePlayerState(2, currentPosition), presenter.currentPlayable, duration, metadata)
    }
  }
}
