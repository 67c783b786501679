/*
 * Holds a song's display data, store lookup details and debug context, with equality based on
 * artist and song only.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import java.util.Date

class MetadataInfo(
    val artist: String,
    val song: String,
    val albumCoverUrl: String,
    val rawMetadata: String,
    val itunesSongId: Long,
    val itunesPreviewStream: String,

    /**
     * For debug purposes
     */
    val countryCode : String,

    /**
     * Debug
     */
    val requestDate : Date,

    /**
     * Debug
     */
    val debugSource : String
) {
    /**
     * True when either artist or song is empty, as in every value built by empty().
     */
    val isIncomplete: Boolean get() = artist.isEmpty() || song.isEmpty()

    companion object {
        fun empty(countryCode: String, requestDate : Date, debugSource : String) = MetadataInfo(
            "", "", "",
            "", 0L, "", countryCode, requestDate, debugSource
        )
    }

    /**
     * Only artist and song are compared, so two lookups of the same track with different covers,
     * ids or debug fields are equal; hashCode follows the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is MetadataInfo) {
            return false
        }
        return artist == other.artist && song == other.song
    }

    override fun hashCode(): Int {
        var result = artist.hashCode()
        result = 31 * result + song.hashCode()
        return result
    }
}
