package com.zalrobex.weplansdk

import android.content.Context
import android.os.Build
import com.zalrobex.sdk.profile.SdkPartnerProfile

/**
 * Device and country limits of the SDK, as stored in its preferences (comma-separated lists): the models not
 * supported on API 26-27 and the allowed network countries (used only when the partner profile enables it).
 */
class DeviceValidator(context: Context) {
    private val store = RepositoryProvider.get(context).getPreferenceStore()

    fun isOsVersionSupported(): Boolean = Build.MODEL !in list(KEY_UNSUPPORTED_MODELS)

    fun getCountries(): List<String> =
        if (SdkPartnerProfile.isCountryIsoListEnabled()) list(KEY_COUNTRIES) else emptyList()

    private fun list(key: String): List<String> =
        store.getStringPreference(key, null)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    companion object {
        const val KEY_UNSUPPORTED_MODELS = "sdk_unsupported_models"
        const val KEY_COUNTRIES = "sdk_valid_countries"
    }
}
