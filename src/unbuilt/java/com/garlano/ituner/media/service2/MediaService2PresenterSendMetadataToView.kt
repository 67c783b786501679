/*
 * Sends playback metadata to the presenter's view only while acceptMetadata is true, and logs a
 * Crashlytics breadcrumb on every call.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal fun MediaService2Presenter.updateViewWithMetadata(
    isPlaying: Boolean,
    isUsingLocalPlayer: Boolean,
    currentPosition: Long,
    isFavorite: Boolean,
    duration: Long,
    uiMetadata: MusicMetadata
) {
    // Read once, so the logged value is the same one that decides the branch.
    val acceptsMetadata = acceptMetadata.get()
    FirebaseCrashlytics.getInstance()
        .log("will call updateView()   (metadata=" + acceptsMetadata + ")  isPlaying=" + isPlaying + "  isLocalPlayer=" + isUsingLocalPlayer)
    if (acceptsMetadata) {
        // The view always gets PLAYING and ErrorState.NONE here; isPlaying and isUsingLocalPlayer
        // only appear in the log.
        view.updateView(
            PlayerState.PLAYING,
            currentPosition,
            queueManager.hasPrevious,
            queueManager.hasNext,
            currentPlayable,
            isFavorite,
            duration,
            uiMetadata,
            ErrorState.NONE,
            hasFocus
        )
    }
}
