/*
 * Declares the contract for picking playable streams one at a time from a list of stream queues.
 * It also declares the two-case result and callbacks that report the start of selection and each
 * queue being picked or used up.
 */
package com.garlano.ituner.media.service2.dependencies.streams

import com.garlano.mytuner.dataprovider.db.objects.StreamQueue

interface StreamSelector {
    fun prepare2(wrappers: List<StreamQueue>)
    fun loadNextStream2(onSelectorEvent: SelectionListener): SelectionResult

    sealed interface SelectionResult {
        data class Success(
            val selectedStream: String,
            val owner: StreamQueue,
        ) : SelectionResult

        data object Error : SelectionResult
    }

    interface SelectionListener {
        fun onSelectionStarted()
        fun onPlaylistSelected(playlistEntity: StreamQueue)
        fun onPlaylistExhausted(playlistEntity: StreamQueue)
    }
}
