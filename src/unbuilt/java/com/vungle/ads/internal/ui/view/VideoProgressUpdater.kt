package com.vungle.ads.internal.ui.view

import java.lang.ref.WeakReference

// A helper class to track playback progress at 1-second intervals
class VideoProgressUpdater(adVideoView: AdVideoView) : Runnable {
    /**
     * Held weakly so the queued runnable does not keep the view alive.
     */
    private val adVideoViewRef: WeakReference<AdVideoView> = WeakReference(adVideoView)

    override fun run() {
        val adVideoView: AdVideoView? = adVideoViewRef.get()

        // A collected view ends the loop because nothing reposts the runnable.
        if (adVideoView != null) {
            // get the currently played portion of the video
            adVideoView.updateProgress()

            // playback reporting
            if (adVideoView.isPlayingFlag.get() && adVideoView.mediaPlayer?.isPlaying == true) {
                // reschedule only while playback has not finished
                if (!adVideoView.isFinished) {
                    adVideoView.progressHandler.postDelayed(this, 1000L)
                }
            }
        }
    }
}
