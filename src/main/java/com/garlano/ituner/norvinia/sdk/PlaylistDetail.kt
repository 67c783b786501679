/*
 * Loads a playlist's details and, on success, stores them in playlistsDetailCache under the id,
 * stamped with the current time, before returning the same result. Errors pass straight through
 * and leave the cache untouched.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.Playlist
import com.norvinia.library.models.Result

suspend fun NorviniaDataSource.fetchPlaylistDetail(playlistId: Int): Result<Playlist> =
    when (val result = loadPlaylistDetail(playlistId)) {
        is Result.Data -> {
            val playlist = result.value
            playlistsDetailCache.put(
                playlistId,
                NorviniaDataSource.SimpleCache(
                    System.currentTimeMillis(),
                    playlist
                )
            )
            result
        }
        is Result.Error -> result
    }
