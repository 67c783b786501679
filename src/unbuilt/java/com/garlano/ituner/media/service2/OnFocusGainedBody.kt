/*
 * Resumes the native player on its dispatcher only if a focus loss paused it, then always clears
 * that flag.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.onFocusGainedBody(presenter: MediaService2Presenter) {
    if (presenter.wasPlayingWhenFocusLost) {
        launch(NATIVE_PLAYER_DISPATCHER) {
            presenter.nativePlayer.play()
        }
    }
    presenter.wasPlayingWhenFocusLost = false
}
