package com.garlano.ituner.ad.stats

import android.content.SharedPreferences
import com.garlano.ituner.managers.analytics.AnalyticsManager

object AdRatioTracker {
    private const val KEY_INTERSTITIALS = "ad_ratio_interstitials_shown"

    fun load(preferences: SharedPreferences, analyticsManager: AnalyticsManager) {}

    fun onInterstitialShown(preferences: SharedPreferences) {
        preferences.edit().putLong(KEY_INTERSTITIALS, preferences.getLong(KEY_INTERSTITIALS, 0L) + 1).apply()
    }
}
