/*
 * Checks AppContentRepository, built over a CountryContentRepository with the default location use
 * case and a UserContentRepository. It checks the region list with ids, names and station counts,
 * the titles of region 1's stations in rank order, and an empty near-me list.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.usecases.location.GetLocationUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppContentRepositoryTest {

    @Test
    fun theStationRegionsListTheirStationsInRankOrder() {
        val app = AppContentRepository(CountryContentRepository(GetLocationUseCase.DEFAULT), UserContentRepository())
        assertTrue(app.hasStationsByRegions())
        assertEquals(listOf(Triple(1L, "Top stations", 3L), Triple(2L, "Talk and news", 1L)),
            app.getStationRegions().map { Triple(it.id, it.name, it.stationsCount) })
        // Region 1 reports three stations, and exactly three titles come back, in this order.
        assertEquals(listOf("Capital Pop Hits", "Northern Rock FM", "Thames Talk"),
            app.getStationsFromRegion(1L, 1).map { it.title })
        // No known location: no stations near me
        assertEquals(emptyList<Any>(), app.getNearMeStations())
    }
}
