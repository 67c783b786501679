package com.garlano.coreprovider.ads.domain

/**
 * Ad formats, one per placement kind reported to listeners and analytics.
 */
enum class AdType2 {
    BANNER,
    BANNER_MREC,
    INTERSTITIAL,
    REWARDED,
    REWARDED_INTERSTITIAL,
    APP_OPEN_AD,
    NATIVE
}
