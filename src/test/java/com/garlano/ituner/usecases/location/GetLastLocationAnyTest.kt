/*
 * Checks that GetLocationUseCase.DEFAULT gives no coordinates until a latitude and longitude are
 * stored in the default shared preferences, and then parses them into Coordinates. It also checks
 * that Radio.getClosest2 finds the station nearest those coordinates in the database
 * DatabaseManager opens.
 */
package com.garlano.ituner.usecases.location

import android.app.Application
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GetLastLocationAnyTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theStoredLocationFindsTheNearestStation() {
        // No location is stored yet, so execute() gives null.
        assertNull(GetLocationUseCase.DEFAULT.execute())
        // The coordinates are stored as strings under the keys the app reads them from; execute()
        // is expected to parse them into Coordinates(53.48, -2.24).
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putString(application.getString(R.string.pref_key_geolocation_latitude), "53.48")
            .putString(application.getString(R.string.pref_key_geolocation_longitude), "-2.24")
            .commit()
        val coordinates = GetLocationUseCase.DEFAULT.execute()!!
        assertEquals(Coordinates(53.48, -2.24), coordinates)

        // FirebaseApp.initializeApp throws if the default app already exists, so it runs only when
        // none does; either way an app exists before the database is opened.
        if (FirebaseApp.getApps(application).isEmpty()) {
            FirebaseApp.initializeApp(application, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build())
        }
        val session = DatabaseManager.open(application)
        // Asks for the single closest station to the stored coordinates.
        assertEquals(listOf("Northern Rock FM"), Radio.getClosest2(session, coordinates, 1)!!.map { it.title })
    }
}
