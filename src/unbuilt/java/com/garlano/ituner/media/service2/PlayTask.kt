/*
 * Starts playback for the presenter's current playable after a geolocation permission check,
 * stopping with an error if it is refused. After pre-stream tasks, it either resumes the player
 * or, when no stream is loaded yet, shows buffering and prepares streams from the playable's URLs.
 */
package com.garlano.ituner.media.service2

import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.ituner.application.AppSettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayTask(private val presenter: MediaService2Presenter) {
  suspend fun run(scope: CoroutineScope) {
    if (!AppSettingsManager.getInstance().isGeolocationPermited(presenter.currentPlayable)) {
      presenter.showGeolocationError()
      return
    }

    if (presenter.currentPlayable == null) return

    presenter.runPreStreamTasks()

    if (presenter.lastLoadedStream == null) {
      // The view update is launched, not awaited, so stream preparation goes ahead without waiting
      // for it.
      scope.launch(VIEW_DISPATCHER) {
        presenter.view.updateView(MediaServicePlayerState(PlaybackStateCompat.STATE_BUFFERING, presenter.nativePlayer.currentPosition), presenter.currentPlayable, 0, null)
      }
      presenter.streamSelector.prepare(presenter.currentPlayable!!.urls)
      presenter.tryNextStream()
    } else {
      presenter.resumePlayer()
    }
  }
}
