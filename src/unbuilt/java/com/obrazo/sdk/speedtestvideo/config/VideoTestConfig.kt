/*
 * Holds a serializable video test config with three timing values and its video.
 */
package com.obrazo.sdk.speedtestvideo.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
internal data class VideoTestConfig(
    val durationMs: Long,
    val startTimeoutMs: Long,
    val timeoutMs: Long,
    val video: Video
) {
    companion object {
        /**
         * Parsing skips unknown JSON keys instead of failing.
         */
        internal val json: Json = Json { ignoreUnknownKeys = true }
    }
}
