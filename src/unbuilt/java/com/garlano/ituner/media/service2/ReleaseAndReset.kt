/*
 * When release is set, releases quality data, saves metadata and unsubscribes; the pending seek is
 * always cleared.
 */
package com.garlano.ituner.media.service2

internal fun PlaybackPresenter.releaseAndReset(release: Boolean) {
    if (release) {
        qualityRepository.release()
        saveMetadataRecord(currentMetadata, true)
        unsubscribeMetadata()
    }
    clearPendingSeek()
}
