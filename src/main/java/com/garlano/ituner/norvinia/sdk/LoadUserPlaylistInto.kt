/*
 * Collects the library's personal playlist results and hands each one to the Rx emitter through
 * UserPlaylistCollector.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.PendingPlaylist
import com.norvinia.library.models.Result

import io.reactivex.ObservableEmitter

suspend fun NorviniaDataSource.loadUserPlaylistInto(emitter: ObservableEmitter<Result<PendingPlaylist>>) {
    library.getPersonalPlaylist()
        .collect(UserPlaylistCollector(emitter))
}
