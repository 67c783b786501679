/*
 * Inputs for one test run. A null urlSelector makes the engine fall back to its first-item
 * selector.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.VideoTestConfig

internal class VideoTestOptions(
    val config: VideoTestConfig,
    val urlSelector: TestSuiteAssetUrlSelector?,
    val limitAdaptiveVideoResolutionToViewSize: Boolean
) {
    companion object
}
