/*
 * After a playable is prepared, records it in recent favorites, usage tracking and selection only
 * when playing, and always informs the statistics repository.
 */
package com.garlano.ituner.media.service2

import com.garlano.mytuner.dataprovider.db.objects.Playable

internal fun preparedPlayable(
    presenter: MediaService2Presenter,
    isPlaying: Boolean,
    playable: Playable
) {
    if (isPlaying) {
        presenter.recentFavorites.add(playable)
        presenter.appUsageTracker.trackPlayable(playable)
        presenter.onPlayableSelected(playable)
    }
    presenter.radioStatisticsRepository.onPlayablePrepared()
}
