/*
 * Gives callers one entry point for station, podcast and user-list queries by forwarding each call
 * to one of two repositories. Catalogue lookups go to the country content repository, and
 * favorites and recents go to the user content repository. It keeps no state of its own, so
 * results and their order come straight from those delegates.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.repositories.model.UserSelectableHolder
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio

import java.util.HashMap

class AppContentRepository(
    private val content: CountryContentRepository,
    private val userContent: UserContentRepository,
) {

    fun getStationsFromRegion(regionId: Long, limit: Int): List<Radio> = content.getStationsFromRegion(regionId, limit)
    fun getFavorites(): List<UserSelectableHolder> = userContent.getFavorites()
    fun getRecents(): List<UserSelectableHolder> = userContent.getRecents()
    fun getStationRegions(): List<RegionData> = content.getStationRegions()
    fun hasStationsByRegions(): Boolean = content.hasStationsByRegions()
    fun searchLocalStation(query: String): Radio? = content.searchLocalStation(query)
    fun getStationsWithIds(ids: List<Long>): HashMap<Long, Radio> = content.getStationsWithIds(ids)
    fun getStationsWithIdsSorted(ids: List<Long>): List<Radio> = content.getStationsWithIdsSorted(ids)
    /**
     * Near-me stations are always requested with a fixed limit of 60; callers cannot pass their
     * own.
     */
    fun getNearMeStations(): List<Radio> = content.getNearMeStations(60)
    fun getTopStations(limit: Int): List<Radio> = content.getTopStations(limit)

    fun getPodcastEpisodes(podcastId: Long): List<PodcastEpisode> = content.getPodcastEpisodes(podcastId)
    fun getPodcasts(): List<Podcast> = content.getPodcasts()
}
