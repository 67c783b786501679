/*
 * Holds the settings for a fast-mode AdMob app-open ad unit parsed from a JSON string and turns
 * them into a SimpleAdsConfiguration.
 */
package com.garlano.coreprovider.ads.appopen

import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import org.json.JSONObject

internal data class AppOpenFastParameters(
    val isFastModeEnabled: Boolean,
    val networkType: AdNetwork2,
    val adUnit: String,
    val nickname: String
) {
    /**
     * Always true, so every configuration built here is marked as coming from remote config.
     */
    private val isEnabled: Boolean = true

    /**
     * The nickname gets a suffix, for example "home" becomes "home_fast".
     */
    fun toConfiguration(): SimpleAdsConfiguration = SimpleAdsConfiguration(
        nickname = "${nickname}_fast",
        adSdk = networkType,
        adUnitId = adUnit,
        fromRemoteConfig = isEnabled,
    )

    companion object {

        val DEFAULT = AppOpenFastParameters(
            isFastModeEnabled = false,
            networkType = AdNetwork2.ADMOB,
            adUnit = "",
            nickname = "",
        )

        fun parse(params: String): AppOpenFastParameters {
            // A blank ad_unit returns DEFAULT directly from parse. A missing key or malformed JSON
            // throws and also yields DEFAULT, which has fast mode off and an empty ad unit.
            return try {
                val json = JSONObject(params)
                AppOpenFastParameters(
                    isFastModeEnabled = json.getBoolean("enabled"),
                    networkType = AdNetwork2.ADMOB,
                    adUnit = json.getString("ad_unit").takeIf(String::isNotBlank) ?: return DEFAULT,
                    nickname = json.getString("nickname"),
                )
            } catch (e: Throwable) {
                DEFAULT
            }
        }
    }
}
