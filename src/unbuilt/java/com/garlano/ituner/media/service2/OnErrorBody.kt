package com.garlano.ituner.media.service2

/**
 * Every error is reported against the current stream before falling back to the next one.
 */
internal suspend fun onErrorBody(presenter: MediaService2Presenter, playerTag: String?, errorType: Int, errorCode: Int) {
    // Report the player error
    presenter.streamQualityReporter.reportPlayerError(playerTag, errorType, errorCode)

    // Try the next stream
    presenter.tryNextStream()
}
