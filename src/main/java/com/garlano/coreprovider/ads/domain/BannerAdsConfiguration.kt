package com.garlano.coreprovider.ads.domain

/**
 * Data class for the banner ads configuration
 * This is used to handle the configuration of a banner ad, crucial to load banner or vistar ads
 *
 * The fromRemoteConfig field allows the app to know if the configuration came from a remote config
 * or if it is the configuration from the backend
 *
 * Arguments:
 *     -nickname: The name of the ad unit
 *     -adSdk: Which SDK should be used for loading the ad
 *     -adUnitId: The ad unit that should be used to load the ad
 *     -fromRemoteConfig: If the ad unit comes from the backend or from remote config
 *     -customSize: In case that we want to specify a custom banner size, for example 300x250 medium rect.
 *                  If it is null the ad will be loaded with the normal size
 *     -amazonSlotGroup: If the unit belongs to amazon is the slot group id of it, if it doesn't it
 *                       is set as a null value
 *     -skipPerformanceTrace: Whether the ad should skip reporting the performance traces
 */
data class BannerAdsConfiguration(
    val nickname: String,
    val adSdk: AdNetwork,
    val adUnitId: String,
    val fromRemoteConfig: Boolean,
    // Custom size for the banner ad
    // The size will be width x height, only the following sizes are available:
    // - 300x250: medium rect
    val customSize: CustomSize? = null,
    val amazonSlotGroupId: String?,
    val skipPerformanceTrace: Boolean = false
) {
    /**
     * The banner width and height to use instead of the normal size. A null customSize on the
     * configuration means the normal size.
     */
    data class CustomSize(
        val width: Int,
        val height: Int
    ) {
        fun isMediumRectangle(): Boolean {
            // This needs an exact match: 300x250 is the medium rectangle, but 250x300 or 320x250
            // return false.
            return width == 300 && height == 250
        }
    }
}
