package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * The ad types a waterfall request is made for, with the value the SDK's backend uses for each.
 * Written from its callers (the class is not in the tree): AdTypeLogger maps exactly these five.
 */
enum class AdType(val value: String, val longName: String) {
    BANNER("banner", "Banner"),
    INTERSTITIAL("interstitial", "Interstitial"),
    REWARDED("rewarded", "Rewarded"),
    APP_OPEN("app_open", "App Open"),
    NATIVE("native", "Native");

    companion object {
        /** The type whose backend value is [value] (any case), or null. */
        @JvmStatic
        fun fromAPIValue(value: String?): AdType? = entries.firstOrNull { it.value.equals(value, ignoreCase = true) }

        /** The type whose backend value is [value]; an unknown value is an error. */
        @JvmStatic
        fun from(value: String): AdType = fromAPIValue(value) ?: throw IllegalArgumentException("Unknown ad type: $value")
    }
}
