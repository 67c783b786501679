package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.RadioList
import com.garlano.mytuner.dataprovider.db.objects.UserLocation

import java.util.HashMap

class CountryContentRepository {

    // A negative limit is passed on as -1, any other limit as 1000
    fun getStationsFromRegion(regionId: Long, limit: Int): List<Radio> {
        val realLimit = if (limit < 0) -1 else 1000
        return Radio.getAllForRadioList(MyApplication.getInstance().getDaoSession(), regionId, realLimit)
    }

    /**
     * One entry per list returned by getAllWithRadios. Each count is a separate query, so the cost
     * grows with the number of lists.
     */
    fun getStationRegions(): List<RegionData> {
        val daoSession = MyApplication.getInstance().getDaoSession()
        val radioLists: Iterable<RadioList> = RadioList.getAllWithRadios(daoSession)

        val resList = mutableListOf<RegionData>()
        radioLists.forEach { rl ->
            val radioListCount = Radio.countForRadioList(daoSession, rl.id)
            resList += RegionData(rl.id, rl.name, radioListCount)
        }
        return resList
    }

    fun hasStationsByRegions(): Boolean = RadioList.hasStates(MyApplication.getInstance().getDaoSession())

    fun searchLocalStation(query: String): Radio? = Radio.searchRadio(MyApplication.getInstance().getDaoSession(), query, Preferences.getDefaultCountry())

    fun getStationsWithIds(ids: List<Long>): HashMap<Long, Radio> = Radio.getAllForIds(MyApplication.getInstance().getDaoSession(), ids)

    fun getStationsWithIdsSorted(ids: List<Long>): List<Radio> = Radio.getAllForIdsSorted(MyApplication.getInstance().getDaoSession(), ids)

    fun getPodcastEpisodes(podcastId: Long): List<PodcastEpisode> {
        // A null result from the podcasts repository becomes an empty list.
        return PodcastsRepository.getInstance().getEpisodesForPodcast(podcastId, true) ?: emptyList()
    }

    fun getPodcasts(): List<Podcast> {
        val country =
            Country.getByCountryCode(MyApplication.getInstance().getDaoSession(), getCurrentCountryCode())
        return PodcastsRepository.getInstance().getPodcasts(country.code) ?: emptyList()
    }

    fun getNearMeStations(limit: Int): List<Radio> {
        // With no last known location there is nothing to measure distance from, so the result is
        // empty rather than an error.
        val myLoc = MytunerLocationManager.getLastLocation() ?: return emptyList()

        // A negative limit means no caller limit and is capped at 1000. Zero and positive limits
        // pass through unchanged.
        val realLimit = if (limit < 0) 1000 else limit
        return Radio.getClosest(MyApplication.getInstance().getDaoSession(), myLoc.latitude, myLoc.longitude, realLimit) ?: emptyList()
    }

    fun getTopStations(limit: Int): List<Radio> {
        val country = Country.getByCountryCode(MyApplication.getInstance().getDaoSession(), getCurrentCountryCode())

        val daoSession = MyApplication.getInstance().getDaoSession()
        val realLimit = if (limit < 0) 1000 else limit
        // No country match uses the global top list. A country with states ranks within the
        // nearest state, with a null location when none is known. Any other country uses its own
        // top list.
        return if (country == null) {
            Radio.getTop(daoSession, realLimit)
        } else if (country.useStates) {
            val myLoc = MytunerLocationManager.getLastLocation()
            val loc = if (myLoc != null) UserLocation(myLoc.latitude, myLoc.longitude) else null
            Radio.getTopForNearestState(daoSession, country.id, loc, realLimit)
        } else {
            Radio.getTopForCountry(daoSession, country.id, realLimit)
        }
    }

    /**
     * Returns the current user country code.
     */
    private fun getCurrentCountryCode(): String = Preferences.getDefaultCountryCode(false)
}
