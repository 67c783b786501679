/*
 * Defines what a video test suite reports to its listener: updates, a completion carrying the
 * result, and an error that may carry a partial result. Each suite update wraps the matching
 * engine-level update, which a consumer can read from the update field.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.AssetUrl

sealed class VideoTestSuiteListenerEvent : VideoTestListenerEvent() {

    /**
     * Each subclass fixes its engine counterpart in the constructor. The ones that carry data pass
     * it through; for example, SuiteOnTestProgress(0.5f) wraps VideoTestProgress(0.5f).
     */
    sealed class Update(
        val update: VideoTestEngineListenerEvent.Update
    ) : VideoTestSuiteListenerEvent() {

        object SuiteStart : Update(VideoTestEngineListenerEvent.Update.VideoTestStart)

        class SuitePlaybackStart(val assetUrl: AssetUrl) : Update(VideoTestEngineListenerEvent.Update.VideoTestPlaybackStart(assetUrl))

        class SuiteOnTestProgress(val progress: Float) : Update(VideoTestEngineListenerEvent.Update.VideoTestProgress(progress))

        object SuitePlayerStall : Update(VideoTestEngineListenerEvent.Update.VideoTestPlayerStall)

        object SuitePlayerResume : Update(VideoTestEngineListenerEvent.Update.VideoTestPlayerResume)

        object SuiteFirstFrame : Update(VideoTestEngineListenerEvent.Update.VideoTestFirstFrame)

        object SuitePlayerComplete : Update(VideoTestEngineListenerEvent.Update.VideoTestPlayerComplete)

        /**
         * No subclass overrides this, so every update prints as this wrapper around its engine
         * update.
         */
        override fun toString(): String {
            return "VideoSuiteListenerEvent.Update(update=$update)"
        }
    }

    data class SuiteComplete(val result: VideoTestResult) : VideoTestSuiteListenerEvent()

    data class SuiteError(
        val error: VideoTestError,
        val result: VideoTestResult? = null
    ) : VideoTestSuiteListenerEvent()
}
