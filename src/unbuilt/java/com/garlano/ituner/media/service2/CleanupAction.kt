/*
 * For a favorite, records the playable in recent favorites and usage tracking and reports it
 * started; the quality repository is stopped either way.
 */
package com.garlano.ituner.media.service2

import com.garlano.mytuner.dataprovider.db.objects.Playable

class CleanupAction(
    private val isFavorite: Boolean,
    private val presenter: PlaybackPresenter,
    private val playable: Playable
) {
    fun execute() {
        if(isFavorite){
            presenter.recentFavorites.add(playable)
            presenter.usageTracker.track(playable)

            presenter.onPlayableStarted(playable)
        }
        presenter.qualityRepository.stop()
    }
}
