package com.garlano.ituner.media.service2

import android.util.Log
import com.garlano.mytuner.dataprovider.db.objects.Radio

class UnavailableWarningTask(private val presenter: MediaService2Presenter, private val failedRadio: Radio) {
  fun run() {
    // The lambda reads currentPlayable when it is invoked, not now, so the user may have switched
    // playables by then.
    presenter.unavailableSound.playWarning {
      // Only play the suggested radio if the user is still on the radio
      // that failed; if another playable was chosen meanwhile, do nothing.
      if (presenter.currentPlayable == failedRadio)
        presenter.playSuggestedRadio(failedRadio)
      else
        Log.w(TAG, "User already selected another playable, ignoring suggested radio")
    }
  }
}
