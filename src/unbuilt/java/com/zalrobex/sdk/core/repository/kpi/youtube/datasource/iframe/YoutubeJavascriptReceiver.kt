/*
 * Receives YouTube player events from JavaScript running in a WebView and converts their raw ints
 * and strings into typed values before passing them on. Progress updates go to the video play
 * callback, and every other event goes to the player callback.
 */
package com.zalrobex.sdk.core.repository.kpi.youtube.datasource.iframe

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.zalrobex.weplansdk.AdState
import com.zalrobex.weplansdk.YoutubePlayerCallback
import com.zalrobex.weplansdk.YoutubePlaybackQuality
import com.zalrobex.weplansdk.YoutubePlayerState
import com.zalrobex.weplansdk.YoutubeVideoPlayCallback

@Keep
internal class YoutubeJavascriptReceiver(private val callback: YoutubePlayerCallback,
                                         private val videoPlayCallback: YoutubeVideoPlayCallback) {

    @JavascriptInterface
    fun onReady() {
        callback.onReady()
    }

    @JavascriptInterface
    fun onApiChange() {
        callback.onApiChange()
    }

    @JavascriptInterface
    fun onError(error: Int) {
        // The integer error code is converted with AdState.fromValue before it reaches the
        // callback.
        callback.onError(AdState.fromValue(error))
    }

    @JavascriptInterface
    fun onPlaybackQualityChange(quality: String) {
        callback.onPlaybackQualityChange(YoutubePlaybackQuality.fromValue(quality))
    }

    @JavascriptInterface
    fun onProgressChanged(seconds: Int, progress: Float) {
        // Seconds and progress are passed through without conversion.
        videoPlayCallback.onProgressChanged(seconds, progress)
    }

    @JavascriptInterface
    fun onStateChange(state: Int) {
        callback.onStateChange(YoutubePlayerState.fromValue(state))
    }
}
