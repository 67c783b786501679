package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.AssetUrl
import com.obrazo.sdk.speedtestvideo.config.Video

/**
 * These models are simplified copies of the Speedtest config entities.
 * A mapping from the config entities to these is always necessary.
 */
internal data class TestSuiteParams(
  val durationMs: Long,
  val startTimeoutMs: Long,
  val timeoutMs: Long,
  val assetUrls: List<AssetUrl>,
  val video: Video
)
