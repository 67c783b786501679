/*
 * Resolves media-session ids to stored playable objects and checks their favorite state. Each kind
 * of MediaServiceMediaId goes to a different source: radios to the local database, podcast
 * episodes to the podcasts repository, and NorviniaId ids to the application's norviniaRepository.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity

class PlayableContentRepository {

    fun isFavorite(mediaId: MediaServiceMediaId): Boolean {
        return when (mediaId) {
            is MediaServiceMediaId.RadioId -> {
                // A radio counts as favorite only when it is found in the database and is also
                // marked favorite there.
                val playable = getPlayable(mediaId)
                playable != null && UserSelectedEntity.isFavorite(
                    MyApplication.getInstance().daoSession,
                    playable
                )
            }
            is MediaServiceMediaId.PodcastEpisodeId -> {
                // For an episode, the favorite check is made on its podcast, not on the episode
                // itself, so the answer follows the podcast's favorite state.
                val localPodcast = PodcastsRepository.getInstance().getLocalPodcast(mediaId.podcastId)
                return UserSelectedEntity.isFavorite(MyApplication.getInstance().daoSession, localPodcast)
            }
            is MediaServiceMediaId.NorviniaId -> false
        }
    }

    fun getPlayable(id: MediaServiceMediaId): Playable? {
        if (id is MediaServiceMediaId.RadioId) {
            return Radio.getById(MyApplication.getInstance().daoSession, id.radioId)
        }
        if (id is MediaServiceMediaId.PodcastEpisodeId) {
            return PodcastsRepository.getInstance().getLocalEpisode(id.episodeId, id.podcastId)
        }
        // Norvinia bursts can be resolved here, but isFavorite always reports them as not
        // favorite.
        if (id is MediaServiceMediaId.NorviniaId) {
            return MyApplication.getInstance().norviniaRepository.getBurst(id.burstId, id.playlistId)
        }
        return null
    }
}
