package com.garlano.ituner.media.service2.dependencies.streams.parser

/**
 * Parses a playlist-backed URI to extract all its playable streams.
 *
 * A playlist-backed URI will return two kind of results - playlist URIs and directly playable streams.
 * Playlist URIs may point to further playlists, and should be processed recursively.
 * Directly playable streams are URLs that can be directly fed to a media player for playback.
 */
interface StreamParser {
    /**
     * Implementations report failures as Error instead of throwing.
     */
    fun parse(playlistUri: String): ParseResult
}
