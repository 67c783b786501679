/*
 * Outcome of parsing one URI: the direct and nested streams found, a URI whose parse failed, or a
 * URI passed through unparsed.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser

sealed interface ParseResult {
    data class Success(
            val directStreams: MutableList<String>,
            val playlistStreams: MutableList<String>,
    ) : ParseResult

    data class Error(val failingUri: String) : ParseResult

    data class Skipped(val skippedStream: String) : ParseResult
}
