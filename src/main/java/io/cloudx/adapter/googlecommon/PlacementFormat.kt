/*
 * Defines the placement formats and a tolerant parser from their text names.
 */
package io.cloudx.adapter.googlecommon

/**
 * Supported placement formats.
 */
enum class PlacementFormat {
    Banner,
    Mrec,
    Interstitial,
    Rewarded,
    Native,
    AppOpen;

    companion object {
        /**
         * Matching ignores case, so "APP_OPEN" gives AppOpen, while a null or unknown name returns
         * null.
         */
        fun fromString(value: String?): PlacementFormat? = when (value?.lowercase()) {
            "banner" -> Banner
            "mrec" -> Mrec
            "interstitial" -> Interstitial
            "rewarded" -> Rewarded
            "native" -> Native
            "app_open" -> AppOpen
            else -> null
        }
    }
}
