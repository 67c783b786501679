/*
 * Checks CountryContentRepository.getTopStations and getNearMeStations for the country stored in
 * CountryPreferences, with a location supplied by a fixed use case. For "ie", top stations come
 * from the asset database. For "gb", a location limits them to that location's state, while no
 * location ranks the whole country. Near-me stations are empty without a location and are listed
 * nearest first with one.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountryContentRepositoryTest {

    /**
     * Builds a repository whose location use case always returns the given coordinates, which may
     * be null.
     */
    private fun repositoryAt(location: Coordinates?) = CountryContentRepository(object : GetLocationUseCase {
        override fun execute(): Coordinates? = location
    })

    @Test
    fun theCountrysTopStationsComeFromTheAssetDatabase() {
        CountryPreferences.saveCountryCode("ie")
        // For "ie" the whole result is a single title.
        assertEquals(listOf("Liffey Radio"), repositoryAt(null).getTopStations(-1).map { it.title })
    }

    @Test
    fun aCountryWithStatesRanksWithinTheListenersState() {
        CountryPreferences.saveCountryCode("gb")
        // A point at 51.6, -3.3 gives one station, Valley Voices.
        assertEquals(listOf("Valley Voices"), repositoryAt(Coordinates(51.6, -3.3)).getTopStations(-1).map { it.title })
        // No known location: the whole country
        assertEquals(listOf("Thames Talk", "Capital Pop Hits"), repositoryAt(null).getTopStations(2).map { it.title })
    }

    @Test
    fun nearMeStationsNeedALocation() {
        assertEquals(emptyList<Any>(), repositoryAt(null).getNearMeStations(5))
        // At 53.48, -2.24, with a limit of 1, the station returned is Northern Rock FM.
        assertEquals(listOf("Northern Rock FM"), repositoryAt(Coordinates(53.48, -2.24)).getNearMeStations(1).map { it.title })
    }
}
