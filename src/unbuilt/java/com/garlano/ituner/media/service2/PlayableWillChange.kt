/*
 * Before the playable changes, stops statistics, flushes the current metadata and unsubscribes
 * only when playing, and notifies completion in every case.
 */
package com.garlano.ituner.media.service2

internal fun playableWillChange(presenter: MediaService2Presenter, isPlaying: Boolean) {
    if (isPlaying) {
        presenter.radioStatisticsRepository.onPlayableStopped()
        presenter.updateMetadata(presenter.currentMetadata, true)
        presenter.unsubscribeMetadataEvents()
    }
    presenter.notifyCompletion()
}
