package com.garlano.coreprovider.ads.domain

/**
 * Data class for the swipe ads configuration
 * This is used to handle the configuration of a swipe ad, crucial to load native or vistar ads
 *
 * In general a SimpleAdsConfiguration will come inside the AdsConfiguration class from remote config
 *
 * The fromRemoteConfig field allows the app to know if the configuration came from a remote config
 * or if it is the configuration from the backend
 *
 * Arguments:
 *     -nickname: The name of the ad unit
 *     -adSdk: Which SDK should be used for loading the ad
 *     -adUnitId: The ad unit that should be used to load the ad
 *     -fromRemoteConfig: If the ad unit comes from the backend or from remote config
 */
data class SimpleAdsConfiguration(
    val nickname: String,
    val adSdk: AdNetwork,
    val adUnitId: String,
    val fromRemoteConfig: Boolean
)
