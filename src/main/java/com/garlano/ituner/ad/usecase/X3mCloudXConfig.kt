/*
 * Holds three ad-format switches parsed from JSON, each false when its key is missing, plus an
 * all-off DEFAULT and a check for whether any switch is on.
 */
package com.garlano.ituner.ad.usecase

import org.json.JSONObject

data class X3mCloudXConfig(
    val banners: Boolean = false,
    val mrec: Boolean = false,
    val interstitials: Boolean = false
) {
    companion object {
        val DEFAULT = X3mCloudXConfig()
        fun fromJson(json: String): X3mCloudXConfig? {
                // Malformed JSON throws inside runCatching, so the result is null, not DEFAULT.
                return kotlin.runCatching {
                    JSONObject(json).run {
                        X3mCloudXConfig(
                            optBoolean("useBanners", false),
                            optBoolean("useMrec", false),
                            optBoolean("useInterstitials", false))
                    }
                }.getOrNull()
            }
    }
    // instance property
    val isAnyEnabled get() = banners || mrec || interstitials
}

/** The ads use case names this configuration X3mCloudConfig. */
typealias X3mCloudConfig = X3mCloudXConfig
