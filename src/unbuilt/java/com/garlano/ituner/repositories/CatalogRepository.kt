package com.garlano.ituner.repositories

import com.garlano.ituner.AppApplication
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.repositories.model.CountryStation
import com.garlano.ituner.repositories.model.GenreStation
import com.garlano.ituner.repositories.model.Region
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.RadioList

/**
 * Catalog queries scoped to the country from CountryPreferences. The code is read again on every
 * call.
 */
class CatalogRepository(private val getLocation: GetLocationUseCase) {

    /**
     * Never forces a refresh, so a saved code is returned without a location lookup.
     */
    val countryCode get() = CountryPreferences.resolveCountryCode(false)

    fun getGenres(): List<GenreStation> {
        val app = AppApplication.currentInstance()
        val daoSession = app.database
        val currentCountry = Country.factory.findByCode(daoSession, countryCode)
        // Throws when the country code has no matching row.
        if (currentCountry == null) {
            throw RuntimeException("Null country when getting list of genres!")
        }

        val genres = Genre.factory.getGenresByCountry(daoSession, currentCountry.id.toLong())
        val genreCounts = ArrayList<GenreStation>()
        // Runs one count query per genre.
        for (genre in genres) {
            val radioCount =
                Radio.countRadiosByCountryAndGenre(daoSession, currentCountry.id.toLong(), genre.id.toLong())
            genreCounts.add(GenreStation(genre.id.toLong(), genre.name, radioCount))
        }
        return genreCounts
    }

    fun getTopTracks(limit: Int): List<Radio> {
        // Without coordinates, returns an empty list instead of querying.
        val location = getLocation.getCoordinates() ?: return emptyList()
        // A negative limit means up to 1000, e.g. -1 gives 1000.
        val realLimit = if (limit < 0) 1000 else limit
        val app = AppApplication.currentInstance()
        val daoSession = app.database
        return Radio.getRadiosNearby(daoSession, location, realLimit)
    }

    fun getPodcastsByGenre(genreId: Long): List<*> {
        return PodcastRepository.instance.getEpisodes(genreId, true)
            ?: emptyList<Any>()
    }

    fun getPopularPodcasts(): List<Radio> {
        val app = AppApplication.currentInstance()
        val daoSession = app.database
        val currentCountry = Country.factory.findByCode(daoSession, countryCode)
        // Throws NullPointerException when the country code has no matching row.
        return PodcastRepository.instance.fetchPodcastsByCountry(currentCountry!!.code2)
            ?: emptyList()
    }

    fun getCountries(): List<Region> {
        val app = AppApplication.currentInstance()
        val daoSession = app.database
        val radioLists = RadioList.factory.getRadioLists(daoSession)

        val result = ArrayList<Region>()
        // Runs one count query per radio list.
        for (element in radioLists) {
            val radioCount = Radio.countRadiosInList(daoSession, element.id.toLong())

            result.add(
                Region(
                    element.id.toLong(),
                    element.name,
                    radioCount
                )
            )
        }
        return result
    }

    fun getStationsByGenre(genreId: Long, limit: Int): List<Radio> {
        val realLimit = if (limit < 0) -1 else 1000
        val app = AppApplication.currentInstance()
        return Radio.getRadiosByGenre(app.database, genreId, realLimit)
    }

    fun getStationCounts(ids: List<Long>): HashMap<Long, Int> {
        val app = AppApplication.currentInstance()
        return Radio.getStationCounts(app.database, ids);
    }

    fun getPlayCounts(ids: List<Long>): List<*> {
        val app = AppApplication.currentInstance()
        return Radio.getPlayCounts(app.database, ids);
    }

    fun getStations(limit: Int): List<Radio> {
        val app = AppApplication.currentInstance()
        val daoSession = app.database
        val currentCountry = Country.factory.findByCode(daoSession, countryCode)

        // Same rule as getTopTracks: a negative limit becomes 1000.
        val realLimit = if (limit < 0) 1000 else limit

        // With no matching country, radios are not filtered by country. Countries using states
        // pass the current coordinates, which may be null.
        return if (currentCountry == null) {
            Radio.getRadios(daoSession, realLimit)
        } else if (currentCountry.useStates) {
            val location = getLocation.getCoordinates()
            Radio.getRadiosByCountryNearby(daoSession, currentCountry.id.toLong(), location, realLimit)
        } else {
            Radio.getRadiosByCountry(daoSession, currentCountry.id.toLong(), realLimit)
        }
    }

    fun getGenreCounts(): List<CountryStation> {
        val app = AppApplication.currentInstance()
        val daoSession = app.database

        // Throws when the country code has no matching row.
        val currentCountry = Country.factory.findByCode(daoSession, countryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")

        val countries = Country.factory.findVisibleCountriesWithRadios(daoSession, currentCountry.id.toLong())

        val countryCounts = ArrayList<CountryStation>()
        for (country in countries) {
            val radioCount = Radio.countRadiosByCountry(daoSession, country.id.toLong())
            countryCounts.add(CountryStation(country.id.toLong(), country.name2, radioCount))
        }
        return countryCounts
    }

    fun getLatestPodcasts(): List<Radio> {
        val app = AppApplication.currentInstance()
        val daoSession = app.database
        val currentCountry = Country.factory.findByCode(daoSession, countryCode)
            ?: return emptyList()
        return Radio.getLatestRadios(daoSession, currentCountry.id.toLong(), 1000)
    }

    fun getTracksBetween(startTime: Long?, endTime: Long?): List<Radio> {
        val app = AppApplication.currentInstance()
        val daoSession = app.database
        val currentCountry = Country.factory.findByCode(daoSession, countryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")
        val countryId = currentCountry.id.toLong()
        // Null start or end times are passed through unchanged.
        return Radio.getRadiosBetween(daoSession, countryId, startTime, endTime)
    }

    fun hasContent(): Boolean =
        RadioList.factory.hasRadioLists(AppApplication.currentInstance().database)

    /**
     * defaultCountry throws when the saved code has no matching country.
     */
    fun search(query: String) =
        Radio.searchRadio(AppApplication.currentInstance().database, query, CountryPreferences.defaultCountry)

}
