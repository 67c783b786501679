/*
 * Reacts to a remote connection change. A new connection stops metadata updates. When a playable
 * exists and playback should continue, the view is redrawn in state 1 from the native player's
 * position and duration.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun MediaService2Presenter.onConnectionChanged(
    scope: CoroutineScope,
    isConnected: Boolean,
    continuePlaying: Boolean
) {
    val hasPlayable = currentPlayable != null

    if (isConnected) {
        unsubscribeMetadataEvents()
    }

    if (hasPlayable && continuePlaying) {
        // Read the player state on its own dispatcher, then update the view on the view dispatcher
        scope.launch(NATIVE_PLAYER_DISPATCHER) {
            val position = nativePlayer.currentPosition
            val duration = nativePlayer.duration

            // This is a child of the player coroutine, so cancelling the scope cancels both.
            // currentPlayable is read again here, so it may differ from the earlier check.
            launch(VIEW_DISPATCHER) {
                view.updateView(
                    MediaServicePlayerState(1, position),
                    currentPlayable,
                    duration,
                    null
                )
            }
        }
    }
}
