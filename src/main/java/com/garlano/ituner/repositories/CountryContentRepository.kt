/*
 * Answers catalogue queries for stations and podcasts by reading the application's shared DAO
 * session at each call and passing it to static query helpers on the database objects. The stored
 * country code from CountryPreferences decides which country top stations and podcasts come from.
 * The injected location use case supplies the position for near-me lists and for state-based top
 * lists.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.RadioList

import java.util.HashMap

class CountryContentRepository(private val getLocation: GetLocationUseCase = GetLocationUseCase.DEFAULT) {

    // A negative limit is passed on as -1, any other limit as 1000
    fun getStationsFromRegion(regionId: Long, limit: Int): List<Radio> {
        val realLimit = if (limit < 0) -1 else 1000
        return Radio.getListRadios(MyApplication.getInstance().daoSession, regionId, realLimit)
    }

    fun getStationRegions(): List<RegionData> {
        val daoSession = MyApplication.getInstance().daoSession
        // Each ranked list costs one extra count query, and the result keeps the order in which
        // getRankedRadioLists returns the lists.
        val radioLists: Iterable<RadioList> = RadioList.getRankedRadioLists(daoSession)

        val resList = mutableListOf<RegionData>()
        radioLists.forEach { rl ->
            val radioListCount = Radio.countByList(daoSession, rl.id5)
            resList += RegionData(rl.id5, rl.name5, radioListCount)
        }
        return resList
    }

    fun hasStationsByRegions(): Boolean = RadioList.hasMultipleRadioLists(MyApplication.getInstance().daoSession)

    fun searchLocalStation(query: String): Radio? = Radio.searchFirst(MyApplication.getInstance().daoSession, query, CountryPreferences.defaultCountry)

    fun getStationsWithIds(ids: List<Long>): HashMap<Long, Radio> = Radio.mapByIds(MyApplication.getInstance().daoSession, ids)

    fun getStationsWithIdsSorted(ids: List<Long>): List<Radio> = Radio.listByIds(MyApplication.getInstance().daoSession, ids)

    fun getPodcastEpisodes(podcastId: Long): List<PodcastEpisode> {
        // A null result from the podcasts repository becomes an empty list.
        return PodcastsRepository.getInstance().getEpisodesForPodcast(podcastId, true) ?: emptyList()
    }

    fun getPodcasts(): List<Podcast> {
        // This needs a Country row for the stored code; when none matches, the !! throws a
        // NullPointerException.
        val country =
            Country.findByCode(MyApplication.getInstance().daoSession, getCurrentCountryCode())
        return PodcastsRepository.getInstance().getPodcasts(country!!.code2) ?: emptyList()
    }

    fun getNearMeStations(limit: Int): List<Radio> {
        // Without a location this returns an empty list at once. A negative limit becomes 1000, so
        // -1 asks for up to 1000 closest stations.
        val myLoc = getLocation.execute() ?: return emptyList()

        val realLimit = if (limit < 0) 1000 else limit
        return Radio.getClosest2(MyApplication.getInstance().daoSession, myLoc, realLimit) ?: emptyList()
    }

    fun getTopStations(limit: Int): List<Radio> {
        val country = Country.findByCode(MyApplication.getInstance().daoSession, getCurrentCountryCode())

        val daoSession = MyApplication.getInstance().daoSession
        val realLimit = if (limit < 0) 1000 else limit
        // A missing country falls back to the overall top list. A country that uses states ranks
        // stations near the current location, and any other country lists its own stations by
        // country id.
        return if (country == null) {
            Radio.getTop(daoSession, realLimit)
        } else if (country.isUseStates) {
            Radio.getNearby(daoSession, country.id2, getLocation.execute(), realLimit)
        } else {
            Radio.getByCountry(daoSession, country.id2, realLimit)
        }
    }

    /**
     * Returns the current user country code.
     */
    private fun getCurrentCountryCode(): String = CountryPreferences.countryCode
}
