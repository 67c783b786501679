/*
 * Stores the floor value from the first successful interstitial ad event that carries a
 * whole-number KVP floor, then reports it to the analytics manager and to FacebookAnalytics. A
 * SharedPreferences entry marks it as done and stays across restarts, so later events stop at the
 * stored-value check.
 */
package com.tordato.countryradios.analytics

import android.content.SharedPreferences
import androidx.core.content.edit
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.ituner.ad.listener.AdEventListener2
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.tordato.countryradios.analytics.facebook.FacebookAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FirstKvpSuccessTracker(
    private val analytics: AnalyticsManager,
    private val facebookGoalEvents: FacebookAnalytics,
    private val sharedPreferences: SharedPreferences,
) {
    /**
     * Launches on GlobalScope with the IO dispatcher and returns the Job at once. Failed loads and
     * any format other than INTERSTITIAL end it straight away.
     */
    fun onAdEvent(event: AdEventListener2.OnAdEventMetadata) = GlobalScope.launch(Dispatchers.IO) {
        if (!event.metadata.success || event.format != AdType2.INTERSTITIAL) return@launch

        val kvpValue = event.metadata.admobKvpFloorValue
        val kvpNumeric = kvpValue?.toIntOrNull()
        // For example, "250" passes. "12.5", "abc" or a null value make toIntOrNull return null,
        // or fail the blank check, and the coroutine ends.
        if (kvpValue.isNullOrBlank() || kvpNumeric == null) return@launch

        // Only the first successful KVP value is reported
        if (sharedPreferences.getString(KEY_FIRST_KVP_SUCCESS_VALUE, null) != null) return@launch

        // The value is saved before reporting, so any later event finds it and returns at the
        // check above.
        sharedPreferences.edit { putString(KEY_FIRST_KVP_SUCCESS_VALUE, kvpValue) }
        analytics.setUserAdsFirstFloor(kvpValue)
        facebookGoalEvents.reportAdsKvpV2(kvpNumeric)
    }

    companion object {
        /**
         * Preference key whose stored string serves as both the reported value and the once-only
         * marker.
         */
        private const val KEY_FIRST_KVP_SUCCESS_VALUE = "FIRST_KVP_SUCCESS_VALUE"
    }
}
