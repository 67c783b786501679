/*
 * Pauses the native player if it is playing, and sets the resume flag in a coroutine launched on
 * this scope's context.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.onFocusLostBody(presenter: MediaService2Presenter) {
    if (presenter.nativePlayer.isPlaying()) {
        launch {
            presenter.wasPlayingWhenFocusLost = true
        }
        presenter.nativePlayer.pause()
    }
}
