/*
 * Handles a loss of audio focus. If the player was playing, it stores the loss type, then pauses
 * on a permanent or short loss or lowers the volume on a duckable one. It also notes that playback
 * was active and drops the metadata subscription. Focus is marked lost in every case.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManager.FocusLossType
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FocusLostHandler(
    private val focusType: FocusLossType,
    private val presenter: PlaybackPresenter,
    private val listener: AudioFocusListener
) {
    fun execute() {
        FirebaseCrashlytics.getInstance().log("onFocusLost $focusType    check isPlaying=${presenter.player.isPlaying}")
        // The later checks all use this one reading.
        val isPlaying = presenter.player.isPlaying
        if (isPlaying) {
            listener.setLastFocusType(focusType)
            when(focusType){
                FocusLossType.PERMANENT, FocusLossType.SHORT -> {
                    FirebaseCrashlytics.getInstance().log("setting acceptMetadata false (ON FOCUS LOST)")
                    presenter.acceptMetadata.set(false)
                    presenter.player.pause()
                }
                FocusLossType.SHORT_CAN_DUCK -> {
                    // Ducks to 20% volume instead of pausing; ResumeVolumeAction can set it back
                    // to 1.0.
                    presenter.player.setVolume(0.2f)
                }
            }
            listener.setWasPlayingBeforeLoss(true)
        }
        if (isPlaying) {
            presenter.unsubscribeMetadataStatic()
        }
        presenter.setHasAudioFocus(false)
    }
}
