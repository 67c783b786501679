/*
 * Checks the catalogue queries of Country, Genre and RadioList against the session
 * DatabaseManager.open returns for the Robolectric application. setUp creates a default
 * FirebaseApp only when none exists yet, because initializing a second default app throws.
 */
package com.garlano.mytuner.dataprovider.db

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.RadioList
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogueQueriesTest {

    private lateinit var session: DaoSession

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build())
        }
        // Each test queries through the session opened here.
        session = DatabaseManager.open(context)
    }

    @Test
    fun countriesAreListedByNameAndFoundByCodeOrPlace() {
        // Visible countries come back sorted by name2 in ascending order.
        assertEquals(listOf("France", "Ireland", "United Kingdom"), Country.getVisibleCountries(session).map { it.name2 })
        // Codes are passed in lower case and match the stored country id 2.
        assertEquals(2L, Country.findByCode(session, "ie")!!.id2)
        assertNull(Country.findByCode(session, "ZZ"))
        // Nearest city to a point in Wales is Cardiff, in the United Kingdom
        assertEquals("gb", Country.findByLocation(session, Coordinates(51.6, -3.3))!!.code2)
        // A null location gives null, not a default country.
        assertNull(Country.findByLocation(session, null))
    }

    @Test
    fun theWorldsGenresComeFromTheOtherCountriesVisibleStations() {
        assertEquals(listOf("Classical", "Pop"), Genre.getGenresForCountry(session, 1L).map { it.name3 })
        // Asking for country 1 and country 2 gives different lists, each sorted by name3.
        assertEquals(listOf("Classical", "News", "Pop", "Rock"), Genre.getGenresForCountry(session, 2L).map { it.name3 })
    }

    @Test
    fun rankedListsFollowTheirRank() {
        // The order follows rank, not name: "Top stations" comes before "Talk and news" although
        // it sorts after it alphabetically.
        assertEquals(listOf("Top stations", "Talk and news"), RadioList.getRankedRadioLists(session).map { it.name5 })
        // Two ranked lists exist, so hasMultipleRadioLists is true.
        assertEquals(true, RadioList.hasMultipleRadioLists(session))
    }
}
