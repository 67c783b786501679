package com.garlano.ituner.application

import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.garlano.testing.pointContentApiAt
import com.tordato.localserver.LocalContentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The geolocation the start loads: from its cache while that is under 48 hours old, else from the
 * content API, whose answer is cached.
 */
@RunWith(RobolectricTestRunner::class)
class AppStateTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalContentServer

    @Before
    fun pointAtServer() {
        // The Application's own load, sent at its creation, ends first.
        runBlocking { AppState.awaitGeolocation(3000L) }
        server = LocalContentServer(0).start()
        pointContentApiAt(app, server.baseUrl())
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun cache(ageMillis: Long) {
        PrefsHelper.putString(app, R.string.pref_key_geolocation_latitude, "53.35")
        PrefsHelper.putString(app, R.string.pref_key_geolocation_longitude, "-6.26")
        PrefsHelper.putString(app, R.string.pref_key_geolocation_zone_ids, "IE, EU")
        PrefsHelper.putLong(app, R.string.pref_key_geolocation_timestamp, System.currentTimeMillis() - ageMillis)
    }

    @Test
    fun aGeolocationCachedUnder48HoursAgoIsUsedWithoutAskingTheServer() {
        cache(47 * 3600 * 1000L)

        AppState.loadGeolocation(app)
        val geolocation = runBlocking { AppState.awaitGeolocation(3000L) }!!

        assertEquals(listOf("IE", "EU"), geolocation.codes.toList())
        assertEquals(53.35, geolocation.latitude, 0.0)
    }

    @Test
    fun anOlderCacheIsReplacedByTheServersGeolocationWhichIsCachedWithItsCountry() {
        cache(49 * 3600 * 1000L)

        AppState.loadGeolocation(app)
        val geolocation = runBlocking { AppState.awaitGeolocation(3000L) }!!

        assertEquals(listOf("GB"), geolocation.codes.toList())
        assertEquals("GB", PrefsHelper.getString(app, R.string.pref_key_geolocation_zone_ids, null))
        assertEquals("GB", PrefsHelper.getString(app, R.string.pref_key_geolocation_country_code, null))
        assertEquals(geolocation.latitude.toString(), PrefsHelper.getString(app, R.string.pref_key_geolocation_latitude, null))
    }
}
