/*
 * Turns the user playlist results into an Observable of playlists. doOnNext runs before flatMap,
 * so userPlaylist is updated before downstream sees each item, and each result is then expanded
 * through toRxObservable.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.PendingPlaylist
import com.norvinia.library.models.Result

import io.reactivex.Observable

suspend fun NorviniaDataSource.buildUserPlaylistObservable(): Observable<PendingPlaylist> =
    loadUserPlaylist()
        .doOnNext { result ->
            handleUserPlaylistResult(result)
        }
        .flatMap { it.toRxObservable() }

private fun NorviniaDataSource.handleUserPlaylistResult(result: Result<PendingPlaylist>) {
    when (result) {
        is Result.Data -> {
            val pendingPlaylist = result.value
            // A pending playlist that is not ready leaves userPlaylist at its previous value, and
            // errors leave it untouched too.
            if (pendingPlaylist.isReady) {
                userPlaylist = pendingPlaylist.playlist
            }
            Unit
        }
        is Result.Error -> Unit
    }.let {  }
}
