/*
 * Exercises Radio's query helpers on the DatabaseManager session. The helpers cover a country's
 * stations in order with a limit, the closest stations to a point, nearby stations by state, a
 * list's ranked stations, lookup by ids, first-match search and a count. Each Radio returned
 * carries a media id, slug, country id, entity type, a subtitle built from a city and its
 * frequency, and streams whose next URL is the stored playlist link. A last argument of -1 returns
 * every match, while 2 cuts getByCountry to its first two stations.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem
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
class RadioQueriesTest {

    private lateinit var session: DaoSession

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build())
        }
        session = DatabaseManager.open(context)
    }

    @Test
    fun aCountrysStationsComeBackAsRadiosInTheirOrder() {
        // With -1 there is no limit, so all five of country 1's stations come back.
        val radios = Radio.getByCountry(session, 1L, -1)
        assertEquals(
            listOf("Thames Talk", "Capital Pop Hits", "Northern Rock FM", "Clyde Classics", "Valley Voices"),
            radios.map { it.title })
        val first = radios.first()
        // The media id is "Radio:" followed by the station id.
        assertEquals("Radio:1", first.mediaID)
        assertEquals("london", first.slug)
        assertEquals(1L, first.countryId)
        assertEquals(UserDataItem.EntityType.RADIO, first.selectedEntityType)
        // The nearest of the station's cities to the listener, with its frequency
        assertEquals("London - 95.8", first.getSubTitle(Coordinates(51.5, -0.1)))
        // The station's stream: its playlist on the local content server, read as stored
        assertEquals(listOf("http://127.0.0.1:8080/streams/1.pls"), first.streams.map { it.nextUrl()?.singleURL })
        // A limit of 2 keeps the first two stations in the same order.
        assertEquals(listOf("Thames Talk", "Capital Pop Hits"), Radio.getByCountry(session, 1L, 2).map { it.title })
    }

    @Test
    fun closestStationsFollowWeightedDistanceAndNameTheirCity() {
        // getClosest2 returns a nullable list, and the last argument caps it at four stations.
        val closest = Radio.getClosest2(session, Coordinates(53.48, -2.24), 4)!!
        assertEquals(listOf(3L, 5L, 1L, 2L), closest.map { it.id })
        // With null coordinates, the subtitle still names a city; stations without a stored
        // frequency show the city alone, as for ids 5 and 2.
        assertEquals(listOf("Manchester - 97.2", "Cardiff", "London - 95.8", "London"), closest.map { it.getSubTitle(null) })
    }

    @Test
    fun nearbyUsesTheListenersStateOnlyInCountriesWithStates() {
        // A point in Wales restricts the United Kingdom's stations to that state's one station.
        assertEquals(listOf("Valley Voices"), Radio.getNearby(session, 1L, Coordinates(51.6, -3.3), -1).map { it.title })
        // Ireland has no states: the whole country
        assertEquals(listOf("Liffey Radio"), Radio.getNearby(session, 2L, Coordinates(53.3, -6.2), -1).map { it.title })
        // Without a location there is no state filter, so all five of the country's stations come
        // back.
        assertEquals(5, Radio.getNearby(session, 1L, null, -1).size)
    }

    @Test
    fun listsIdsAndSearch() {
        // A list's stations follow the list's own ranks
        assertEquals(listOf("Capital Pop Hits", "Northern Rock FM", "Thames Talk"), Radio.getListRadios(session, 1L, -1).map { it.title })
        // Ids keep the asked order, repeat, and drop unknown ids
        assertEquals(listOf(3L, 1L, 3L), Radio.listByIds(session, listOf(3L, 99L, 1L, 3L)).map { it.id })
        val uk = Country.findById(session, 1L)!!
        // Search is case-insensitive here and matches several words; "liffey" finds nothing
        // because that station is outside the country passed in.
        assertEquals("Northern Rock FM", Radio.searchFirst(session, "rock fm", uk)!!.title)
        assertNull(Radio.searchFirst(session, "liffey", uk))
        // A null session gives null instead of throwing.
        assertNull(Radio.searchFirst(null, "rock", uk))
        // The count of five agrees with the unlimited getByCountry result above.
        assertEquals(5L, Radio.countByCountry(session, 1L))
    }
}
