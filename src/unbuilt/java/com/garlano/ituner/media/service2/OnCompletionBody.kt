/*
 * Handles the end of playback. With no current playable, it reads the duration on the native
 * player dispatcher and posts a state-0 view update at position 0. Otherwise it reports a
 * successful end to the stream quality reporter. A Radio then tries its next stream, and any other
 * playable prepares and plays the one that follows it.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.onCompletionBody(presenter: MediaService2Presenter) {
    if (presenter.currentPlayable == null) {
        // The duration is read before launching, so the view coroutine gets a captured value and
        // does not touch the player itself.
        val duration = withContext(NATIVE_PLAYER_DISPATCHER) { presenter.nativePlayer.duration }
        launch(VIEW_DISPATCHER) {
            presenter.view.updateView(
                MediaServicePlayerState(0, 0L),
                presenter.currentPlayable,
                duration,
                null
            )
        }
        return
    }

    // Report the current Playable as a success
    presenter.streamQualityReporter.reportPlayableEndWithSuccess()

    if (presenter.currentPlayable is Radio) {
        // If it's a radio, try to play the next stream
        presenter.tryNextStream()
    } else {
        // Play the next playable
        val currentPlayable: Playable = presenter.currentPlayable!!
        val daoSession = MyApplication.getInstance().daoSession
        // The following playable is looked up through the application's DAO session.
        val nextPlayable = currentPlayable.getNextPlayable(daoSession)
        presenter.prepareAndPlay(nextPlayable)
    }
}
