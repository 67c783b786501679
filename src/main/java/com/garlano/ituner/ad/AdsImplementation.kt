package com.garlano.ituner.ad

/**
 * Which ad stack serves the app: AdMob waterfalls (plain or with KVP floors) or the X3M mediation.
 */
enum class AdsImplementation {
    DEFAULT_ADMOB,
    KVP_ADMOB,
    X3M
}
