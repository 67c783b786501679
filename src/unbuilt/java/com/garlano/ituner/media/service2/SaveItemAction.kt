/*
 * Saves the key and both values to the quality repository, then resolves the stream again.
 */
package com.garlano.ituner.media.service2

class SaveItemAction(
    private val presenter: PlaybackPresenter,
    private val key: String,
    private val value1: Int,
    private val value2: Int
) {
    suspend fun execute() {
        presenter.qualityRepository.save(key, value1, value2)
        presenter.resolveStreamSuspend()
    }
}
