/*
 * Checks ContentRepository and CatalogRepository against the catalog data, with the country set to
 * "gb" before every test. Two fixed location use cases are used: one always returns a point in
 * London and the other always returns null. The tests compare the station ids or region names and
 * counts that each query returns, so they pin down both the filtering and the order.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.Radio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {

    private val inLondon = object : GetLocationUseCase {
        override fun execute() = Coordinates(51.5, -0.12)
    }
    private val nowhere = object : GetLocationUseCase {
        override fun execute(): Coordinates? = null
    }

    @Before
    fun setUp() {
        // Stored before every test so each query runs for the same country.
        CountryPreferences.saveCountryCode("gb")
    }

    /**
     * Each item is cast to Radio, so a list holding anything else fails the test with a
     * ClassCastException.
     */
    private fun ids(items: List<Any?>) = items.map { (it as Radio).id }

    @Test
    fun theBrowseTreeListsRegionsTheirStationsAndTheCountrysStations() {
        val repository = ContentRepository(CatalogRepository(inLondon), UserDataRepository())

        assertTrue(repository.hasContent())
        // This call returns region entries, and the test checks each one's name and station count.
        assertEquals(listOf("Top stations" to 3L, "Talk and news" to 1L),
            repository.getRecentStations().map { it.name to it.stationsCount })
        // Genre 1 returns its three stations in the order 2, 3, 1.
        assertEquals(listOf(2L, 3L, 1L), ids(repository.getStationsByGenre(1L, 200)))
        // The United Kingdom uses states: the stations of the listener's state (London and Manchester)
        assertEquals(listOf(1L, 2L, 3L), ids(repository.getStationsLimited(200)))
        // Nearest first: the London stations that are not hidden
        assertEquals(listOf(1L, 2L), ids(repository.getTopPodcasts()).take(2))
    }

    @Test
    fun withoutALocationThereAreNoNearbyStations() {
        // With no location, this query returns an empty list.
        assertEquals(emptyList<Radio>(), CatalogRepository(nowhere).getTopTracks(60))
    }

    @Test
    fun theWorldQueriesCoverOtherCountriesByGenreAndCountry() {
        val repository = CatalogRepository(nowhere)

        // Sorted before comparing, so the order these two stations come back in is not checked.
        assertEquals(listOf(7L, 8L), ids(repository.getLatestPodcasts()).sorted())
        // Pop stations abroad: Liffey Radio; stations of France only: Seine Musique
        assertEquals(listOf(7L), ids(repository.getTracksBetween(2L, null)))
        // With only the second argument set to 3, the result is station 8 alone.
        assertEquals(listOf(8L), ids(repository.getTracksBetween(null, 3L)))
    }
}
