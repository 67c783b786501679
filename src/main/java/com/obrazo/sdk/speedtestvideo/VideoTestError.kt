/*
 * Failure kinds a video test can report, each carrying a message and an optional userInfo map.
 * Some kinds add detail of their own: a numeric code, a causing exception with sub-causes, or the
 * timeout duration that expired. Configuration problems are grouped under InvalidConfig, whose
 * messages all share one prefix.
 */
package com.obrazo.sdk.speedtestvideo

@Suppress("unused")
sealed class VideoTestError(
    val message: String,
    val userInfo: Map<*, *>? = null
) {
    /**
     * A single shared instance that never carries userInfo.
     */
    object UserBackgrounded : VideoTestError(
        message = "User backgrounded the application"
    )

    class VideoPlayerSetupError(
        val code: Int? = null,
        message: String,
        userInfo: Map<*, *>? = null,
    ) : VideoTestError(
        message = message,
        userInfo = userInfo
    )

    class VideoPlayerCreationFailed(
        message: String,
        userInfo: Map<*, *>? = null
    ) : VideoTestError(
        message = message,
        userInfo = userInfo
    )

    class VideoPlayerPlaybackException(
        val cause: Exception? = null,
        val subCauses: List<*>? = null,
        message: String,
        userInfo: Map<*, *>? = null,
    ) : VideoTestError(
        message = message,
        userInfo = userInfo
    )

    class VideoPlayerLoadTimeout(
        val timeoutDurationMs: Long,
        message: String,
        userInfo: Map<*, *>? = null,
    ) : VideoTestError(
        message = message,
        userInfo = userInfo
    )

    class VideoPlayerStallTimeout(
        val timeoutDurationMs: Long,
        message: String,
        userInfo: Map<*, *>? = null,
    ) : VideoTestError(
        message = message,
        userInfo = userInfo
    )

    class VideoMediaCodecException(
        val cause: Exception? = null,
        val subCauses: List<*>? = null,
        message: String,
        userInfo: Map<*, *>? = null,
    ) : VideoTestError(
        message = message,
        userInfo = userInfo
    )

    /**
     * Each subclass message is prefixed here. For example, ParameterOutOfSpec("bitrate") ends up
     * with the message "Invalid configuration: parameter out of spec: bitrate".
     */
    sealed class InvalidConfig(message: String) : VideoTestError("Invalid configuration: $message") {
        data class ParameterOutOfSpec(
            val parameter: String
        ) : InvalidConfig("parameter out of spec: $parameter")

        // A single instance for a configuration with no asset URLs to play.
        object NoAssetUrls : InvalidConfig("No asset URLs")
    }
}
