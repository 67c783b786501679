/*
 * Runs play-success handling only when playing, but reports preparation in every case.
 */
package com.garlano.ituner.media.service2

internal fun MediaService2Presenter.onPreparedPlayback(isPlaying: Boolean) {
    if (isPlaying) onPlaySuccess()
    streamQualityReporter.reportWrapperPrepared()
}
