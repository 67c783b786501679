/*
 * Pushes a playing or connecting snapshot to the view only while acceptMetadata is set, and logs
 * every call to Crashlytics either way.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.media.service2.state.ErrorReason
import com.garlano.ituner.media.service2.state.PlaybackState
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal fun PlaybackPresenter.updateViewState(
    isBuffering: Boolean,
    pos: Long,
    fav: Boolean,
    isPlaying: Boolean,
    isLocalPlayback: Boolean,
    td: Long,
    sessionInfo: MusicMetadata?
) {
    // The flag is read once, so the log line and the gate below see the same value.
    val updateMetadata = acceptMetadata.get()
    FirebaseCrashlytics.getInstance()
        .log("will call updateView()   (metadata=$updateMetadata)  isPlaying=$isPlaying  isLocalPlayer=$isLocalPlayback")
    if (updateMetadata) {
        // Buffering gives CONNECTING and otherwise PLAYING; isPlaying and isLocalPlayback only
        // show up in the log, and isReady follows isHasAudioFocus.
        val currentState = if (isBuffering) PlaybackState.CONNECTING else PlaybackState.PLAYING
        view.updateView(
            state = currentState,
            pos = pos,
            qIdx = queueManager.currentIndex(),
            qSize = queueManager.size(),
            now = currentPlayable,
            isFav = fav,
            td = td,
            sessionInfo = sessionInfo,
            errorReason = ErrorReason.NONE,
            isReady = isHasAudioFocus
        )
    }
}
