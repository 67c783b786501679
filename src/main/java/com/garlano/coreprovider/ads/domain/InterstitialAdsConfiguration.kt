package com.garlano.coreprovider.ads.domain

/**
 * Data class for the interstitial ads configuration
 * This is used to handle the configuration of a fullscreen ad, crucial to load interstitial or vistar ads
 *
 * The fromRemoteConfig field allows the app to know if the configuration came from a remote config
 * or if it is the configuration from the backend
 *
 * Arguments:
 *     -nickname: The name of the ad unit
 *     -adSdk: Which SDK should be used for loading the ad
 *     -adUnitId: The ad unit that should be used to load the ad
 *     -fromRemoteConfig: If the ad unit comes from the backend or from remote config
 *     -amazonSlotId: If the unit belongs to amazon it provides the slot id of it, if it doesn't it is
 *                    set as a null value
 *     -skipPerformanceTrace: Whether the ad should skip reporting the performance traces
 */
data class InterstitialAdsConfiguration(
    val nickname: String,
    val adSdk: AdNetwork,
    val adUnitId: String,
    val fromRemoteConfig: Boolean,
    val amazonSlotId: (()->String?)?,
    val skipPerformanceTrace: Boolean = false
)
