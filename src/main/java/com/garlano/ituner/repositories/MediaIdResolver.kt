/*
 * Turns a MediaId into the matching Playable and answers whether it is a user favourite. Radios
 * come from the app database, episodes from PodcastRepository and bursts from the application's
 * norviniaRepository. Favourite checks query UserDataDao and reuse resolve for radios.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.AppApplication
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.media.service2.session.mapping.MediaId.PodcastEpisodeId
import com.garlano.ituner.media.service2.session.mapping.MediaId.RadioId
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataDao

class MediaIdResolver {

    fun resolve(mediaId: MediaId?): Playable? {
        // The else branch returns null for a null id. Because of it, a new MediaId subtype also
        // resolves to null rather than failing to compile.
        return when (mediaId) {
            is RadioId ->
                Radio.getById(AppApplication.currentInstance().getDatabase(), mediaId.radioId)
            is PodcastEpisodeId ->
                PodcastRepository.getEpisode(
                    mediaId.episodeId,
                    mediaId.podcastId
                )
            is MediaId.NorviniaId ->
                MyApplication.getInstance().norviniaRepository.getBurst(mediaId.burstId, mediaId.playlistId)
            else -> null
        }
    }

    fun isFavorite(mediaId: MediaId): Boolean {
        return when (mediaId) {
            is PodcastEpisodeId -> {
                val podcast =
                    PodcastRepository.getPodcast(mediaId.podcastId)
                UserDataDao.isSelected(AppApplication.currentInstance().getDatabase(), podcast)
            }
            is RadioId -> {
                val radio = resolve(mediaId)
                UserDataDao.isSelected(AppApplication.currentInstance().getDatabase(), radio)
            }
            // News bursts are not kept as favourites.
            is MediaId.NorviniaId -> false
        }
    }
}
