/*
 * Reads and writes a single boolean for personalized-ads consent in the default SharedPreferences.
 */
package com.garlano.coreprovider.preferences

import android.app.Application
import androidx.core.content.edit
import androidx.preference.PreferenceManager

class ConsentPreferences internal constructor(application: Application) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(application)
    private val consentKey = "pref_other_consent_personalized_ads"

    var isPersonalizedAdsConsented : Boolean
        get() = preferences?.getBoolean(consentKey,true) ?: true
        set(value) {
            preferences?.edit {
                putBoolean(consentKey, value)
            }
        }

    fun hasPersonalizedAdsSetting() = preferences?.contains(consentKey) ?: false

}
