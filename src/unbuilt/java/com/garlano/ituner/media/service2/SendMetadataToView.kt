/*
 * Forwards playback metadata to the view as a playing or connecting snapshot, but only while the
 * presenter's acceptMetadataFlag holds true. Every call is first logged to Crashlytics with the
 * flag, isPlaying and isLocalPlayer; neither of those last two changes what the view receives.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.UiMetadata
import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.google.firebase.crashlytics.FirebaseCrashlytics

fun sendMetadataToView(
    presenter: MediaService2Presenter,
    isPlaying: Boolean,
    isLocalPlayer: Boolean,
    isBuffering: Boolean,
    currentPosition: Long,
    isFavorite: Boolean,
    duration: Long,
    uiMetadata: UiMetadata
) {
    val metadata = presenter.acceptMetadataFlag.get()
    FirebaseCrashlytics.getInstance().log("will call updateView()   (metadata=$metadata)  isPlaying=$isPlaying  isLocalPlayer=$isLocalPlayer")
    if (metadata) {
        // The state depends only on isBuffering. So isBuffering=false gives PLAYING even when
        // isPlaying is false.
        val state = if (isBuffering) {
            PlayerState.CONNECTING
        } else {
            PlayerState.PLAYING
        }
        // Audio focus is taken from the presenter's current value, not passed in by the caller.
        presenter.view.updateView(
            playerState = state,
            position = currentPosition,
            totalSongs = presenter.queueManager.totalSongs(),
            queuePosition = presenter.queueManager.queuePosition(),
            playable = presenter.currentPlayable,
            isFavorite = isFavorite,
            duration = duration,
            metadata = uiMetadata,
            error = ErrorState.NONE,
            hasAudioFocus = presenter.hasAudioFocus
        )
    }
}
