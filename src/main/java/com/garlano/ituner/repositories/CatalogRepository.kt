/*
 * Answers catalogue queries for radios, podcasts, genres and countries against the app database.
 * Most methods read countryCode, look it up as a Country and pass its id2 to Radio, Genre or
 * Country queries. When no Country matches, behaviour differs by method: getGenres, getGenreCounts
 * and getTracksBetween throw, getPopularPodcasts throws through !!, getLatestPodcasts returns an
 * empty list and getStations falls back to Radio.getTop.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.AppApplication
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.repositories.model.CountryStation
import com.garlano.ituner.repositories.model.GenreStation
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.RadioList

class CatalogRepository(private val location: GetLocationUseCase) {

    /**
     * Resolved again on every read, so a code changed through CountryPreferences applies from the
     * next call.
     */
    val countryCode get() = CountryPreferences.resolveCountryCode(false)

    /**
     * Builds one GenreStation per genre of the current country, each with the number of radios in
     * that country and genre. This costs one count query per genre.
     */
    fun getGenres(): List<GenreStation> {
        val app = AppApplication.currentInstance()
        val daoSession = app.getDatabase()
        val currentCountry = Country.findByCode(daoSession, countryCode)
        if (currentCountry == null) {
            throw RuntimeException("Null country when getting list of genres!")
        }

        val genres = Genre.getGenresForCountry(daoSession, currentCountry.id2)
        val genreCounts = ArrayList<GenreStation>()
        for (genre in genres) {
            val radioCount =
                Radio.countByCountryAndGenre(daoSession, currentCountry.id2, genre.id3)
            genreCounts.add(GenreStation(genre.id3, genre.name3, radioCount))
        }
        return genreCounts
    }

    fun getTopTracks(limit: Int): List<Radio> {
        // Without a location the result is empty rather than an error. A limit of -1 becomes 1000,
        // while 0 is passed on unchanged.
        val location = location.execute() ?: return emptyList()
        val realLimit = if (limit < 0) 1000 else limit
        val app = AppApplication.currentInstance()
        val daoSession = app.getDatabase()
        return Radio.getClosest2(daoSession, location, realLimit).orEmpty()
    }

    /**
     * A null result from PodcastRepository becomes an empty list.
     */
    fun getPodcastsByGenre(genreId: Long): List<*> {
        return PodcastRepository.getEpisodes(genreId, true)
            ?: emptyList<Any>()
    }

    fun getPopularPodcasts(): List<Podcast> {
        val app = AppApplication.currentInstance()
        val daoSession = app.getDatabase()
        val currentCountry = Country.findByCode(daoSession, countryCode)
        return PodcastRepository.fetchPodcastsByCountry(currentCountry!!.code2)
            ?: emptyList()
    }

    /**
     * Pairs each ranked radio list with its radio count, using one count query per list. The
     * result does not depend on the current country.
     */
    fun getCountries(): List<RegionData> {
        val app = AppApplication.currentInstance()
        val daoSession = app.getDatabase()
        val radioLists = RadioList.getRankedRadioLists(daoSession)

        val result = ArrayList<RegionData>()
        for (element in radioLists) {
            val radioCount = Radio.countByList(daoSession, element.id5)

            result.add(
                RegionData(
                    element.id5,
                    element.name5,
                    radioCount
                )
            )
        }
        return result
    }

    fun getStationsByGenre(genreId: Long, limit: Int): List<Radio> {
        val realLimit = if (limit < 0) -1 else 1000
        val app = AppApplication.currentInstance()
        return Radio.getListRadios(app.getDatabase(), genreId, realLimit)
    }

    fun getStationCounts(ids: List<Long>): HashMap<Long, Radio> {
        val app = AppApplication.currentInstance()
        return Radio.mapByIds(app.getDatabase(), ids);
    }

    fun getPlayCounts(ids: List<Long>): List<*> {
        val app = AppApplication.currentInstance()
        return Radio.listByIds(app.getDatabase(), ids);
    }

    fun getStations(limit: Int): List<Radio> {
        val app = AppApplication.currentInstance()
        val daoSession = app.getDatabase()
        val currentCountry = Country.findByCode(daoSession, countryCode)

        val realLimit = if (limit < 0) 1000 else limit

        // There are three cases. With no Country for the code, the overall top list is returned. A
        // country with isUseStates gives radios near the device location, which may be null here.
        // Any other country gives its own radios.
        return if (currentCountry == null) {
            Radio.getTop(daoSession, realLimit)
        } else if (currentCountry.isUseStates) {
            val location = location.execute()
            Radio.getNearby(daoSession, currentCountry.id2, location, realLimit)
        } else {
            Radio.getByCountry(daoSession, currentCountry.id2, realLimit)
        }
    }

    /**
     * Counts radios per country. It lists the visible countries with radios relative to the
     * current country's id2 and pairs each one with its radio count.
     */
    fun getGenreCounts(): List<CountryStation> {
        val app = AppApplication.currentInstance()
        val daoSession = app.getDatabase()

        val currentCountry = Country.findByCode(daoSession, countryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")

        val countries = Country.findVisibleCountriesWithRadios(daoSession, currentCountry.id2)

        val countryCounts = ArrayList<CountryStation>()
        for (country in countries) {
            val radioCount = Radio.countByCountry(daoSession, country.id2)
            countryCounts.add(CountryStation(country.id2, country.name2, radioCount))
        }
        return countryCounts
    }

    fun getLatestPodcasts(): List<Radio> {
        val app = AppApplication.currentInstance()
        val daoSession = app.getDatabase()
        // An unknown country gives an empty list here instead of an exception, and the query is
        // capped at 1000 rows.
        val currentCountry = Country.findByCode(daoSession, countryCode)
            ?: return emptyList()
        return Radio.getByCountryOrdered(daoSession, currentCountry.id2, 1000)
    }

    /**
     * Both bounds are nullable and are passed as given to the per-country query.
     */
    fun getTracksBetween(startTime: Long?, endTime: Long?): List<Radio> {
        val app = AppApplication.currentInstance()
        val daoSession = app.getDatabase()
        val currentCountry = Country.findByCode(daoSession, countryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")
        val countryId = currentCountry.id2
        return Radio.getByCountryAndGenre(daoSession, countryId, startTime, endTime)
    }

    fun hasContent(): Boolean =
        RadioList.hasMultipleRadioLists(AppApplication.currentInstance().getDatabase())

    /**
     * Uses CountryPreferences.defaultCountry, which throws when the code has no Country row.
     */
    fun search(query: String) =
        Radio.searchFirst(AppApplication.currentInstance().getDatabase(), query, CountryPreferences.defaultCountry)

}
