/*
 * Events the engine sends to its listeners. Update subtypes mark progress during playback.
 * EndOfTest subtypes mark how the test ended: completed, cancelled or failed.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.AssetUrl

internal sealed class VideoTestEngineListenerEvent : VideoTestListenerEvent() {
    sealed class Update : VideoTestEngineListenerEvent() {
        object VideoTestStart : Update()
        object VideoTestFirstFrame : Update()
        object VideoTestPlayerStall : Update()
        object VideoTestPlayerResume : Update()
        object VideoTestPlayerComplete : Update()

        data class VideoTestPlaybackStart(
            val assetUrl: AssetUrl
        ) : Update()

        data class VideoTestProgress(
            val progress: Float
        ) : Update()
    }

    /**
     * Every terminal event exposes the combined result, whatever the outcome.
     */
    sealed class EndOfTest(val result: VideoTestCombinedResult) : VideoTestEngineListenerEvent() {
        /**
         * These end events are not data classes, so toString is written out by hand. The text
         * labels the value combinedResult even though the property is named result.
         */
        class VideoTestComplete(combinedResult: VideoTestCombinedResult) : EndOfTest(combinedResult) {
            override fun toString(): String {
                return "VideoTestEngineListenerEvent.EndOfTest.VideoTestComplete(combinedResult=$result)"
            }
        }

        class VideoTestCancelled(combinedResult: VideoTestCombinedResult) : EndOfTest(combinedResult) {
            override fun toString(): String {
                return "VideoTestEngineListenerEvent.EndOfTest.VideoTestCancelled(combinedResult=$result)"
            }
        }

        /**
         * Carries the error alongside whatever result the suite had collected before it failed.
         */
        class VideoTestFailed(
            val error: VideoTestError,
            combinedResult: VideoTestCombinedResult
        ) : EndOfTest(combinedResult) {
            override fun toString(): String {
                return "VideoTestEngineListenerEvent.EndOfTest.VideoTestFailed(error=$error, combinedResult=$result)"
            }
        }
    }
}
