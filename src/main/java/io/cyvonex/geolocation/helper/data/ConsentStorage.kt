package io.cyvonex.geolocation.helper.data

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Reads the IAB TCF v2 values that the app's consent platform stores in the default shared
 * preferences. Each is null when not stored.
 */
object ConsentStorage {

    private fun read(context: Context, key: String): String? =
        PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)

    fun getTcString(context: Context): String? = read(context, "IABTCF_TCString")

    fun getSpecialFeaturesOptIns(context: Context): String? = read(context, "IABTCF_SpecialFeaturesOptIns")

    fun getPurposeConsents(context: Context): String? = read(context, "IABTCF_PurposeConsents")

    fun getVendorConsents(context: Context): String? = read(context, "IABTCF_VendorConsents")
}
