package io.cloudx.adapter.googlecommon

/**
 * Configuration for GAM ad preloading.
 *
 * @property adUnitId The Ad Manager ad unit ID to preload ads for.
 * @property type Which inventory shape the ad unit belongs to.
 * @property bufferSize Maximum number of ads to keep in buffer. Default is 1.
 */
data class PreloadConfig(
    val adUnitId: String,
    val type: PlacementType,
    val bufferSize: Int = 1,
)
