/*
 * Checks a VideoTestConfig in a fixed order and stops at the first problem: durationMs,
 * startTimeoutMs and timeoutMs must each be above zero, and adaptivePlaylistUrls must not be
 * empty. Because the order is fixed, a config with zero duration and no URLs reports
 * ParameterOutOfSpec("durationMs"), not NoAssetUrls.
 */
package com.obrazo.sdk.speedtestvideo.config

import com.obrazo.sdk.speedtestvideo.Result
import com.obrazo.sdk.speedtestvideo.VideoTestError

internal interface ConfigValidator {
    /** Validates [config] and returns it unchanged on success, or an invalid-config error on failure. */
    fun validate(config: VideoTestConfig): Result

    internal class Impl : ConfigValidator {
        override fun validate(config: VideoTestConfig): Result {
            if (config.durationMs <= 0) {
                return Result.Failure(
                    VideoTestError.InvalidConfig.ParameterOutOfSpec("durationMs")
                )
            }

            if (config.startTimeoutMs <= 0) {
                return Result.Failure(
                    VideoTestError.InvalidConfig.ParameterOutOfSpec("startTimeoutMs")
                )
            }

            if (config.timeoutMs <= 0) {
                return Result.Failure(
                    VideoTestError.InvalidConfig.ParameterOutOfSpec("timeoutMs")
                )
            }

            // Only emptiness is checked, so the entries themselves are never inspected.
            if (config.video.adaptivePlaylistUrls.isEmpty()) {
                return Result.Failure(VideoTestError.InvalidConfig.NoAssetUrls)
            }

            return Result.Success(config)
        }
    }
}
