package io.cloudx.adapter.googlecommon

/**
 * Ad inventory type for a placement: [Gam] (Google Ad Manager) or [AdMob].
 *
 * [fromString] is a tolerant, case-insensitive parser: malformed input yields `null`
 * instead of throwing.
 */
enum class PlacementType {
    AdMob,
    Gam;

    companion object {
        /**
         * Only "admob" and "gam" match, so "GAM" gives Gam and "ad_mob" gives null.
         */
        fun fromString(value: String?): PlacementType? = when (value?.lowercase()) {
            "admob" -> AdMob
            "gam" -> Gam
            else -> null
        }
    }
}
