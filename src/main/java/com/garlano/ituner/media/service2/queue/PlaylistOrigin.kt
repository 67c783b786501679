/*
 * Closed set of places a playlist can come from; region and podcast origins carry the id of their
 * source.
 */
package com.garlano.ituner.media.service2.queue

sealed class PlaylistOrigin {
    object None: PlaylistOrigin()
    object FavoriteStations: PlaylistOrigin()
    object RecentStations: PlaylistOrigin()
    object TopStations: PlaylistOrigin()
    data class RegionStations(val regionId: Long): PlaylistOrigin()
    object NearMeStations: PlaylistOrigin()

    data class Podcast(val podcastId: Long): PlaylistOrigin()
}
