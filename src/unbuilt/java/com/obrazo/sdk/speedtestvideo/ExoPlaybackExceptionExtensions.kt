/*
 * Turns a playback exception into its underlying cause, two JSON reports, or a one-line summary,
 * choosing in each case by the exception's type code.
 */
package com.obrazo.sdk.speedtestvideo

import com.google.android.exoplayer2.ExoPlaybackException

/**
 * ExoPlayer's typed accessors check that type matches, so each is read only in its own branch; any
 * other type becomes a plain Exception carrying the same message.
 */
internal fun ExoPlaybackException.unwrap(): Exception {
    return when (type) {
        ExoPlaybackException.TYPE_SOURCE -> sourceException
        ExoPlaybackException.TYPE_RENDERER -> rendererException
        ExoPlaybackException.TYPE_UNEXPECTED -> unexpectedException
        else -> Exception(message)
    }
}

/**
 * The first report carries the outer exception's fields; the second has only the class, stack
 * trace and text of the unwrapped cause.
 */
internal fun ExoPlaybackException.toReports(): List<String> {
    val subException = unwrap()
    return listOf(
        ExoPlaybackExceptionReport(
            this::class.java.name,
            type,
            errorCode,
            errorCodeName,
            rendererName,
            stackTraceToString(),
            toString()
        ).toJson(),
        ExoPlaybackExceptionReport(
            subException::class.java.name,
            stackTrace = subException.stackTraceToString(),
            toString = subException.toString()
        ).toJson()
    )
}

internal fun ExoPlaybackException.describe(): String {
    // A null message skips this block and falls back to a string built from toString(); any type
    // not listed is labelled Remote.
    return message?.run {
        val readableType = when (type) {
            ExoPlaybackException.TYPE_SOURCE -> "Source"
            ExoPlaybackException.TYPE_RENDERER -> "Renderer"
            ExoPlaybackException.TYPE_UNEXPECTED -> "Unexpected"
            else -> "Remote"
        }
        "ExoPlaybackException type = $readableType ; message = $message ; errorCode = $errorCode ; errorCodeName = $errorCodeName"
    } ?: "No message in ExoPlaybackException: $this"
}
