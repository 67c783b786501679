/*
 * Maps a metadata response onto the app's older Music object, or onto the MusicMetadata used by
 * the session.
 */
@file:JvmName("MetadataResponseKt")

package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.mytuner.dataprovider.db.objects.Music

fun MetadataResponse.toLegacyMusic(): Music {
    val result = Music()
    result.id = 0L
    result.artist = artist
    result.name = song
    result.imageUrl = albumCoverUrl
    result.countryCode = countryCode
    // Music's id field ends up holding the song id from the response.
    result.id = itunesSongId
    result.streamUrl = itunesPreviewStream
    return result
}

fun MetadataResponse.toMusicMetadata() : MusicMetadata {
    // The arguments are positional, so they must follow MusicMetadata's constructor order: artist,
    // song, cover URL, raw metadata.
    return MusicMetadata(
        artist,
        song,
        albumCoverUrl,
        rawMetadata
    )
}
