/*
 * Maps a video test config to TestSuiteParams, using the video's adaptive playlist URLs as asset
 * URLs.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.VideoTestConfig

internal fun VideoTestConfig.toTestSuiteParams() =
  TestSuiteParams(
    durationMs = durationMs,
    startTimeoutMs = startTimeoutMs,
    timeoutMs = timeoutMs,
    assetUrls = video.adaptivePlaylistUrls,
    video = video
  )
