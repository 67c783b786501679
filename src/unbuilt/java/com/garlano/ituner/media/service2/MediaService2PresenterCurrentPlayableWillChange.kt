/*
 * Before the playable changes, if playback was running, this reports success, sends the last song
 * event and stops metadata updates.
 */
package com.garlano.ituner.media.service2

internal fun MediaService2Presenter.currentPlayableWillChangeEnd(wasPlaying: Boolean) {
    if (wasPlaying) {
        streamQualityReporter.reportPlayableEndWithSuccess()
        sendAppSongEvent(lastReceivedMetadata, true)
        unsubscribeMetadataEvents()
    }
}
