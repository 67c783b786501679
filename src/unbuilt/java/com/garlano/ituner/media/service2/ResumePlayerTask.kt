/*
 * Resumes the native player on the calling thread, then reports success to the presenter from a
 * coroutine on the background dispatcher.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ResumePlayerTask(private val presenter: MediaService2Presenter) {
  fun run(scope: CoroutineScope) {
    //just resume the player
    presenter.nativePlayer.play()
    scope.launch(BACKGROUND_DISPATCHER) {
      presenter.onPlaySuccess()

    }
  }
}
