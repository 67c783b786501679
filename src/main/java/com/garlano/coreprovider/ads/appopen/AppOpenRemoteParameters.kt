/*
 * Holds app-open frequency and timing settings parsed from a JSON string, with each setting
 * falling back to its own DEFAULT value when it can't be read.
 */
package com.garlano.coreprovider.ads.appopen

import org.json.JSONObject

data class AppOpenRemoteParameters(
    val isEnabledShowOnResume: Boolean,
    val showOnSplashAfterSession: Int,
    val showOnResumeAfterSession: Int,
    val multipleAds: Boolean,
    val minutesBetweenBackgroundAds: Int,
) {
    companion object {

        val DEFAULT = AppOpenRemoteParameters(
            isEnabledShowOnResume = false,
            showOnSplashAfterSession = 2,
            showOnResumeAfterSession = 2,
            multipleAds = false,
            minutesBetweenBackgroundAds = 10,
        )

        /**
         * Each key is read inside its own runCatching, so a missing or mistyped key resets only
         * that field. For example, {"app_open_multiple": true} gives multipleAds true and the
         * defaults 2, 2 and 10 for the other numbers. Only text that fails to parse as a JSON
         * object reaches the outer catch and returns DEFAULT as a whole.
         */
        fun parse(params: String): AppOpenRemoteParameters {
            return try {
                val json = JSONObject(params)
                AppOpenRemoteParameters(
                    isEnabledShowOnResume = runCatching {
                        json.getBoolean("enable_show_from_background")
                    }.getOrDefault(DEFAULT.isEnabledShowOnResume),
                    showOnSplashAfterSession = runCatching {
                        json.getInt("app_open_splash_session")
                    }.getOrDefault(DEFAULT.showOnSplashAfterSession),
                    showOnResumeAfterSession = runCatching {
                        json.getInt("app_open_from_background_session")
                    }.getOrDefault(DEFAULT.showOnResumeAfterSession),
                    multipleAds = runCatching {
                        json.getBoolean("app_open_multiple")
                    }.getOrDefault(DEFAULT.multipleAds),
                    minutesBetweenBackgroundAds = runCatching {
                        json.getInt("minutes_between_background_ads")
                    }.getOrDefault(DEFAULT.minutesBetweenBackgroundAds),
                )
            } catch (e: Throwable) {
                DEFAULT
            }
        }
    }
}
