/*
 * Carries one metadata lookup result. Equality uses only artist and song, so the same track
 * fetched again compares equal even when its cover, ids or request date differ.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import java.util.Date

class MetadataResponse(
    val artist: String,
    val song: String,
    val albumCoverUrl: String,
    val rawMetadata: String,
    val itunesSongId: Long,
    val itunesPreviewStream: String,
    val countryCode: String,
    val requestDate: Date
) {
    override fun equals(other: Any?): Boolean {
        return if (other is MetadataResponse) {
            artist == other.artist && song == other.song
        }
        else {
            false
        }
    }

    /**
     * Hashes the same two fields that equals compares, which keeps hash-based collections
     * consistent.
     */
    override fun hashCode(): Int {
        var result = artist.hashCode()
        result = 31 * result + song.hashCode()
        return result
    }

    fun isEmpty(): Boolean {
        // A missing artist or a missing song makes the response count as empty, as emptyResponse()
        // always does.
        return (artist.isEmpty() || song.isEmpty())
    }

    companion object {
        fun emptyResponse(countryCode: String, requestDate: Date) =
                MetadataResponse("", "", "", "", 0, "", countryCode, requestDate)
    }
}
