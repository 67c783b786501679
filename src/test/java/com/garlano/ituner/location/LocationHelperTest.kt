/*
 * Tests the order in which LocationHelper.getLocation picks a location. A GPS location stored in
 * default preferences wins over the geolocation one and is tagged GPS. The geolocation one is the
 * fallback and is tagged NETWORK_IP. With neither stored, the result is null.
 */
package com.garlano.ituner.location

import android.app.Application
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * Writes both coordinates under the string resources' keys. commit() stores them
     * synchronously, so the next getLocation call sees them.
     */
    private fun store(latKey: Int, lat: String, lonKey: Int, lon: String) {
        prefs.edit().putString(application.getString(latKey), lat).putString(application.getString(lonKey), lon).commit()
    }

    @Test
    fun storedGpsLocationComesBeforeTheNetworkOne() {
        assertNull(LocationHelper.getLocation())
        store(R.string.pref_key_geolocation_latitude, "51.5", R.string.pref_key_geolocation_longitude, "-0.12")
        assertEquals(LocationInfo(51.5, -0.12, LocationInfo.Source.NETWORK_IP), LocationHelper.getLocation())

        // The geolocation pair from the step above stays stored, so this shows that GPS wins when
        // both are present.
        store(R.string.pref_key_gps_latitude, "53.48", R.string.pref_key_gps_longitude, "-2.24")
        assertEquals(LocationInfo(53.48, -2.24, LocationInfo.Source.GPS), LocationHelper.getLocation())
    }

    @Test
    fun unreadableGpsLocationFallsBackToTheNetworkOne() {
        // "north" does not parse as a number, so the GPS pair is skipped even though its longitude
        // is valid.
        store(R.string.pref_key_gps_latitude, "north", R.string.pref_key_gps_longitude, "-2.24")
        store(R.string.pref_key_geolocation_latitude, "51.5", R.string.pref_key_geolocation_longitude, "-0.12")

        assertEquals(LocationInfo.Source.NETWORK_IP, LocationHelper.getLocation()!!.source)
    }
}
