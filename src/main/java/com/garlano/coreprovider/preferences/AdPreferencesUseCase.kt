/*
 * Persists ad-related user state in the app's default preferences file: first launch time, consent
 * to personalized ads, zapping click count and the last interstitial dismissal times. Reads fall
 * back to a default when the key or file is missing. Writes go through an editor committed with
 * apply(). Most keys are looked up from string resources on every access, but the consent key is
 * resolved once.
 */
package com.garlano.coreprovider.preferences

import android.content.Context
import android.content.SharedPreferences

import android.preference.PreferenceManager

import com.garlano.coreprovider.ads.R

class AdPreferencesUseCase(
    applicationContext: Context
) {

    companion object {
        /**
         * Returned by firstLaunchTimestamp when no launch time has been stored.
         */
        const val UNASSIGNED_TIMESTAMP = -1L
    }

    private val resources = applicationContext.resources

    /**
     * Looks up the default preferences file name and opens that file privately, so these values
     * share the app's default preferences.
     */
    private val settings: SharedPreferences? = PreferenceManager.getDefaultSharedPreferencesName(applicationContext)
            .let { applicationContext.getSharedPreferences(it, Context.MODE_PRIVATE) }

    /**
     * Lazy, so the resource lookup runs once, on the first consent read or write.
     */
    private val consentKey : String by lazy { resources.getString(R.string.pref_key_other_consent_personalized_ads) }

    /**
     * Timestamp of the first launch of the app
     */
    var firstLaunchTimestamp: Long
        get() = settings?.getLong(resources.getString(R.string.pref_key_first_launch_time), UNASSIGNED_TIMESTAMP)
            ?: UNASSIGNED_TIMESTAMP
        set(value) = settings?.let {
            val newValue = value
            settings.edit().run {
                putLong(resources.getString(R.string.pref_key_first_launch_time), newValue)
                // apply() writes to disk asynchronously, but a read right after still sees the new
                // value.
                apply()
            }
        } ?: Unit

    /**
     * Is persistence of user choice on personalized ads.
     */
    fun setUserConsentedPersonalizedAds(consented: Boolean) = settings?.let {
        val newValue = consented
        settings.edit().run {
            // Storing either true or false creates the key, so hasUserSeenGdprDialog returns true
            // from then on.
            putBoolean(consentKey, newValue)
            apply()
        }
    } ?: Unit

    /**
     * Number of zapping clicks.
     */
    var zappingClickCount: Int
        get() = settings?.getInt(resources.getString(R.string.pref_key_other_zapping_click_count), 0) ?: 0
        set(value) = settings?.let {
            val newValue = value
            settings.edit().run {
                putInt(resources.getString(R.string.pref_key_other_zapping_click_count), newValue)
                apply()
            }
        } ?: Unit

    /**
     * Reads -1 when no dismissal has been recorded.
     */
    var timestampForLastInterstitialDismissed: Long
        get() = settings?.getLong(resources.getString(R.string.pref_key_other_last_interstitial_dismissed), -1) ?: -1
        set(value) {
            val newValue = value
            settings?.edit()?.run {
                putLong(resources.getString(R.string.pref_key_other_last_interstitial_dismissed), newValue)
                apply()
            }
        }

    var timestampForLastTimedInterstitialDismissed: Long
        get() = settings?.getLong(resources.getString(R.string.pref_key_other_last_timed_interstitial_dismissed), -1) ?: -1L
        set(value) {
            val newValue = value
            settings?.edit()?.run {
                putLong(resources.getString(R.string.pref_key_other_last_timed_interstitial_dismissed), newValue)
                apply()
            }
        }

    /**
     * An absent key reads as consent, because the default is true.
     */
    fun hasUserConsentedPersonalizedAds() = settings?.getBoolean(consentKey, true) ?: true

    /**
     * Checks only that the key exists, so a stored false still counts as seen.
     */
    fun hasUserSeenGdprDialog() = settings?.contains(consentKey) ?: false
}
