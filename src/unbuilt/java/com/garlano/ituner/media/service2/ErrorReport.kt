/*
 * Reports a player error to analytics, then moves on to the next stream.
 */
package com.garlano.ituner.media.service2

internal suspend fun errorReport(presenter: MediaService2Presenter, playerTag: String, errorType: Int, errorCode: Int) {
    presenter.analyticsManager.onPlayerError(playerTag, errorType, errorCode)
    presenter.tryNextStream()
}
