/*
 * Extension converters from Norvinia library playlist types to the app's domain models. The
 * JvmName annotation sets the Java class name that holds these top-level functions.
 */
@file:JvmName("NorviniaRepositoryKt")

package com.garlano.ituner.norvinia

import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo
import com.norvinia.library.models.Playlist
import com.norvinia.library.models.PlaylistInfo

/**
 * Playlist dtos to domain models
 */
fun Playlist.toDomain(playlistId: Int): NorviniaPlaylistDetail {
    // Uses the caller's playlistId, not the Playlist's own data, so every burst is tagged with
    // that ID, including 0 for the personalized playlist.
    return NorviniaPlaylistDetail(
        playlistId,
        name,
        bursts.map { NorviniaPlayable(it, it.keywords, playlistId) }
    )
}

fun PlaylistInfo.toDomain(): NorviniaPlaylistInfo {
    // Copies id, name and squareImage, in that order, into the constructor.
    return NorviniaPlaylistInfo(
        this.id,
        this.name,
        this.squareImage
    )
}
