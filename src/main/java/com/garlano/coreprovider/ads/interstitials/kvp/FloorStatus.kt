package com.garlano.coreprovider.ads.interstitials.kvp

/**
 * Load state of one KVP floor request.
 */
enum class FloorStatus {
    NOT_LOADED,
    LOADING,
    LOADED,
    LOAD_ERROR
}
