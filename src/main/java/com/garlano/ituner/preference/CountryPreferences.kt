/*
 * Stores the country, language and location settings in preferences and works out a country code
 * when none is saved. countryCode reads through resolveCountryCode without forcing, refreshCountry
 * forces a new lookup, and defaultCountry turns the code into a Country row from the app database.
 */
package com.garlano.ituner.preference

import com.garlano.ituner.AppApplication
import com.garlano.ituner.location.LocationHelper
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import java.util.Locale

object CountryPreferences {

    val app get() = AppApplication.currentInstance()

    /**
     * Throws NullPointerException when the resolved code matches no Country in the database.
     */
    val defaultCountry: Country
        get() = Country.findByCode(app.getDatabase(), countryCode)
            ?: throw NullPointerException("Country default can't be null!")

    val language: String
        get() = PrefsHelper.getStringSetting(app.applicationContext, R.string.pref_key_language)

    val countryCode: String
        get() = resolveCountryCode(false)

    fun refreshCountry() {
        resolveCountryCode(true)
    }

    /**
     * With force false a saved code wins. Otherwise the code comes from the device location, or
     * from the locale's country when there is no location, with "us" as the fallback. The result
     * is always saved, so even a plain countryCode read can write a code.
     */
    fun resolveCountryCode(force: Boolean): String {
        val context = app.applicationContext

        val savedCode = PrefsHelper.getStringOrDefault(context, R.string.pref_key_country_code, null)
        val daoSession = app.getDatabase()

        if (savedCode != null && !force) {
            return savedCode
        }

        var code: String? = null
        val location = LocationHelper.getLocation()
        // A location that matches no country skips the locale lookup and goes straight to the "us"
        // fallback.
        if (location != null) {
            val currentCountry =
                Country.findByLocation(daoSession, Coordinates(location.latitude, location.longitude))
            if (currentCountry != null) {
                code = currentCountry.code2
            }
        } else {
            val localeCountry = context.resources.configuration.locale.country.lowercase()
            val defaultCountry = Country.findByCode(daoSession, localeCountry)
            if (defaultCountry != null) {
                code = defaultCountry.code2
            }
        }
        if (code == null) {
            code = Locale.US.country.lowercase()
        }
        saveCountryCode(code)

        return code
    }

    fun saveCountryCode(countryCode: String?) {
        PrefsHelper.setStringSetting(app.applicationContext, R.string.pref_key_country_code, countryCode)
    }

    fun saveLanguage(language: String?) {
        // Null or empty values leave the stored language untouched.
        if (language != null && language.isNotEmpty()) {
            PrefsHelper.setStringSetting(app.applicationContext, R.string.pref_key_language, language)
        }
    }

    fun saveLocation(location: String?) {
        PrefsHelper.setStringSetting(app.applicationContext, R.string.pref_key_location, location)
    }

}
