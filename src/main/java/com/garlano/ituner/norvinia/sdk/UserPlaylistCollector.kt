/*
 * Bridges coroutine flow results into an RxJava emitter by forwarding each value with onNext.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.PendingPlaylist
import com.norvinia.library.models.Result

import io.reactivex.ObservableEmitter

import kotlinx.coroutines.flow.FlowCollector

class UserPlaylistCollector(
    private val emitter: ObservableEmitter<Result<PendingPlaylist>>
) : FlowCollector<Result<PendingPlaylist>> {
    override suspend fun emit(value: Result<PendingPlaylist>) {
        // Values that arrive after the subscriber has disposed are dropped.
        if (!emitter.isDisposed) {
            emitter.onNext(value)
        }
    }
}
