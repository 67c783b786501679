package com.garlano.coreprovider.ads.interstitials

/**
 * Load state of one waterfall entry.
 */
enum class LoadState {
    NOT_LOADED,
    PRELOADING,
    LOADING,
    LOADED,
    LOAD_ERROR,
    FINISHED
}

/** Load state of one interstitial request. */
enum class InterstitialState {
    NOT_LOADED,
    LOADING,
    LOADED,
    LOAD_ERROR
}
