/*
 * Resets the view to state 1 with zero position and duration.
 */
package com.garlano.ituner.media.service2

internal fun MediaService2Presenter.playUpdateView() {
    view.updateView(
        MediaServicePlayerState(1, 0L),
        currentPlayable,
        0L,
        null
    )
}
