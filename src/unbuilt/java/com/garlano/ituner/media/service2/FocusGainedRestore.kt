/*
 * Restores playback after audio focus returns. It consumes the pending-resume flag and marks focus
 * as held. On the player context it restores full volume and resumes only if the focus loss had
 * interrupted playback.
 */
package com.garlano.ituner.media.service2

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.focusGainedRestore(changed: MediaService2Presenter.OnFocusChanged, presenter: MediaService2Presenter) {
    FirebaseCrashlytics.getInstance().log("onFocusGained check wasPlaying=" + changed.isFocusGainedPending)
    val shouldResume = changed.isFocusGainedPending
    // Read first, then cleared, so a repeated gain sees false and does not resume again.
    changed.isFocusGainedPending = false
    presenter.hasAudioFocus = true
    changed.lostFocusType = null

    launch(AppDispatchers.playerContext()) {
        presenter.nativePlayer.setVolume(1f)
        if (shouldResume) {
            presenter.nativePlayer.play()
        }
    }

    val playable = presenter.currentPlayable
    if (shouldResume && playable != null) {
        presenter.subscribeMetadataEvents()
    }
}
