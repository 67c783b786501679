/*
 * Checks how Preferences derives the default country code under an en-GB locale. With no stored
 * default the code comes from the locale, "gb". Storing GPS coordinates does not change the code
 * until recalcDefaultCountryCode runs. The recalculation picks the nearest city's country, "ie"
 * for a point near Dublin, and getDefaultCountry then returns that country.
 */
package com.garlano.ituner.preference

import androidx.preference.PreferenceManager
import com.garlano.ituner.AppApplication
import com.garlano.itunerlib.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rGB")
class PreferencesTest {

    private val app = AppApplication.getInstance()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun theDefaultCountryComesFromTheLocaleAndThenFromTheNearestCityOfTheStoredLocation() {
        // With the stored key removed, the code has to come from the en-GB locale set by the test
        // configuration.
        prefs.edit().remove(app.getString(R.string.pref_key_default_country)).commit()

        assertEquals("gb", Preferences.getDefaultCountryCode())

        // A location near Dublin is stored; the stored code is kept until it is recalculated.
        prefs.edit().putString(app.getString(R.string.pref_key_gps_latitude), "53.3")
            .putString(app.getString(R.string.pref_key_gps_longitude), "-6.3").commit()
        assertEquals("gb", Preferences.getDefaultCountryCode())
        Preferences.recalcDefaultCountryCode()
        // After recalculation the stored code follows the location instead of the locale.
        assertEquals("ie", Preferences.getDefaultCountryCode())
        assertEquals("ie", Preferences.getDefaultCountry().code2)
    }
}
