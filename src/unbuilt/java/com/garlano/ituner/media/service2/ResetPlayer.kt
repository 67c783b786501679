/*
 * Resets the presenter's native player directly, without updating the view.
 */
package com.garlano.ituner.media.service2

fun resetPlayer(
    presenter: MediaService2Presenter
) {
    presenter.nativePlayer.reset()
}
