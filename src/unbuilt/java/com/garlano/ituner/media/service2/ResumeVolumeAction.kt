/*
 * Restores full volume after a duck and resumes playback only when asked.
 */
package com.garlano.ituner.media.service2

class ResumeVolumeAction(
    private val presenter: PlaybackPresenter,
    private val shouldPlay: Boolean
) {
    fun execute() {
        presenter.player.setVolume(1.0f)
        if (shouldPlay) {
            presenter.player.play()
        }
    }
}
