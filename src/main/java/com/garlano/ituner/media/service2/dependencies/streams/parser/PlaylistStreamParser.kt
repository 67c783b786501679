/*
 * Parses a URI into direct and nested playlist streams using an extension check, a network resolve
 * and per-entry sorting. A URI whose path lacks .m3u, .pls or .asx is skipped unparsed; the rest
 * go through PlaylistResolver. Each entry with a non-rtmp scheme becomes a direct stream when it
 * has a playable value, or a nested playlist URI otherwise.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser

import android.net.Uri
import com.garlano.player.playlist.Playlist
import java.net.URI

object PlaylistStreamParser : StreamParser {

    private val TAG = PlaylistStreamParser::class.java.simpleName
    private val PLAYLIST_EXTENSIONS: List<String> = listOf(".m3u", ".pls", ".asx")
    private val EXCLUDED_SCHEMES: List<String> = listOf("rtmp")

    override fun parse(playlistUri: String): ParseResult {
        if (!isPlaylistUrl(playlistUri)) {
            return ParseResult.Skipped(playlistUri)
        }

        val playlist: Playlist? = PlaylistResolver.resolve(playlistUri)
        return parsePlaylist(playlistUri, playlist)
    }

    // Rewrites an mms:// URI to http://, any other URI is kept as is
    fun convertMmsToHttp(uri: String): MutableList<String> {
        val list: MutableList<String> = ArrayList()
        val regMms = String.format("(?i)%s", "mms://")
        when {
            uri.lowercase().startsWith("mms://") -> list.add(uri.replace(regMms.toRegex(), "http://"))
            else -> list.add(uri)
        }
        return list
    }

    // Checks the URI path (or the whole URI when it has no path) for a playlist extension
    fun isPlaylistUrl(playlistUrl: String): Boolean {
        // Query and fragment are not part of the path, so host/list.pls?x=1 still counts. The
        // check is case-sensitive, so a path ending in .M3U does not.
        val path = Uri.parse(playlistUrl).path ?: playlistUrl
        for (ext in PLAYLIST_EXTENSIONS) {
            if (path.endsWith(ext)) {
                return true
            }
        }
        return false
    }

    fun isSupportedScheme(playlistUrl: String): Boolean {
        // URI.create throws on malformed input, and inside parsePlaylist that turns the whole
        // playlist into an Error.
        val uri = URI.create(playlistUrl)
        val scheme = uri.scheme
        return !EXCLUDED_SCHEMES.contains(scheme)
    }

    fun parsePlaylist(uri: String, playlist: Playlist?): ParseResult {
        if (playlist == null) {
            return ParseResult.Error(uri)
        }

        return try {
            val directStreams = ArrayList<String>(4)
            val playlistStreams = ArrayList<String>(4)

            playlist.playlistEntries.forEach { entry ->
                val uriString = entry.get("uri")
                if (isSupportedScheme(uriString)) {
                    when {
                        entry.get("playable") != null -> {
                            directStreams.addAll(convertMmsToHttp(uriString))
                        }
                        else -> {
                            playlistStreams.add(uriString)
                        }
                    }
                }
            }

            // Thrown only to reach the catch below, so an empty result is reported as an Error for
            // this URI.
            if (directStreams.isEmpty() && playlistStreams.isEmpty()) {
                throw RuntimeException("Playlist did not contain valid streams")
            }

            // Only nested playlist URIs are shuffled; direct streams keep playlist order.
            playlistStreams.shuffle()
            ParseResult.Success(
                    directStreams = directStreams,
                    playlistStreams = playlistStreams
            )
        } catch (e: Exception) {
            ParseResult.Error(uri)
        }
    }
}
