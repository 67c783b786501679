package com.garlano.coreprovider.ads.domain

enum class AdType2 {
    BANNER,
    BANNER_MREC,
    INTERSTITIAL,
    APP_OPEN_AD,
    REWARDED,
    REWARDED_INTERSTITIAL,
    NATIVE
}
