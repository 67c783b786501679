/*
 * Reacts to losing audio focus. Only when the player was playing does it record the loss type,
 * pause or duck, mark a resume as pending and drop metadata events. Focus is marked as lost in
 * every case.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManager
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal fun focusLostHandle(type: AudioFocusManager.LostFocusType, presenter: MediaService2Presenter, changed: MediaService2Presenter.OnFocusChanged) {
    FirebaseCrashlytics.getInstance().log("onFocusLost $type    check isPlaying=" + presenter.nativePlayer.isPlaying())
    val wasPlaying = presenter.nativePlayer.isPlaying()
    if (wasPlaying) {
        changed.lostFocusType = type
        when (type) {
            // Permanent and short losses stop accepting metadata and pause. Ducking lowers the
            // volume to 0.2 and leaves playback running.
            AudioFocusManager.LostFocusType.PERMANENT, AudioFocusManager.LostFocusType.SHORT -> {
                FirebaseCrashlytics.getInstance().log("setting acceptMetadata false (ON FOCUS LOST)")
                presenter.acceptMetadataFlag.set(false)
                presenter.nativePlayer.pause()
            }
            AudioFocusManager.LostFocusType.SHORT_CAN_DUCK -> {
                presenter.nativePlayer.setVolume(0.2f)
            }
        }
        // Playback resumes once focus is gained again
        changed.isFocusGainedPending = true
    }
    if (wasPlaying) {
        presenter.unsubscribeMetadataEvents()
    }
    presenter.hasAudioFocus = false
}
