/*
 * Works out a country code, first by reverse-geocoding the given location and, if that gives
 * nothing, from the SIM country, the network country or the default locale. The geocoder path
 * returns only two-letter codes; the telephony path may return an empty string.
 */
@file:JvmName("CountryUtils")

package io.vallelin.locs.common.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.telephony.TelephonyManager
import timber.log.Timber as XLog
import java.io.IOException
import java.util.Locale

fun getCountryCode(context: Context, location: Location?): String {
    val countryCode: String? = getCountryCodeFromLocationWithGeoCoder(context, location)
    // Only the telephony fallback is upper-cased; the geocoder result is returned as the Address
    // reports it.
    return countryCode ?: getCountryCodeFromTelephony(context).toUpperCase()
}

fun getCountryCodeFromLocationWithGeoCoder(context: Context, location: Location?): String? {
    if (location == null || !Geocoder.isPresent()) {
        return null
    }

    try {
        context.apply {
            val geocoder = Geocoder(this, Locale.getDefault())
            val addresses: List<Address> = geocoder.getFromLocation(
                    location.latitude, location.longitude, 1)
            val address: Address? = addresses.firstOrNull()
            address?.apply {
                // A missing code is looked up from countryName via WorldDataHelper and written
                // back onto the Address before the length check.
                countryCode = countryCode ?:
                        WorldDataHelper.getInstance().getTwoLetterCountryCodeIfMatches(countryName)
                if (countryCode != null && countryCode.length == 2) {
                    return address.countryCode
                }
            }
        }
    } catch (ignore: IOException) {
        XLog.Forest.w(ignore)
    }
    return null
}

fun getCountryCodeFromTelephony(context: Context): String {/// WITHOUT LOCATION PROVIDER
    val manager: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    val tm: TelephonyManager = manager ?: return ""
    // The list order sets the priority: SIM country, then network country, then default locale,
    // with null or empty entries dropped.
    val countryList: List<String> = listOf(tm.simCountryIso,
            tm.networkCountryIso,
            Locale.getDefault().country)
            .filter { it != null && it.isNotEmpty() }
    return countryList.firstOrNull() ?: ""
}
