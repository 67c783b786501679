/*
 * Stops metadata updates and runs post-stream tasks on the calling thread, then pauses the native
 * player on its own dispatcher.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun MediaService2Presenter.pausePlayback(scope: CoroutineScope) {
    runPostStreamTasks(true)
    unsubscribeMetadataEvents()
    scope.launch(NATIVE_PLAYER_DISPATCHER) {
        nativePlayer.pause()
    }
}
