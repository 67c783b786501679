package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Compares cache keys based on whether instance caching is enabled.
 */
internal fun areCacheKeysEqual(
    x1: WaterfallInstanceResolutionInfo,
    x2: WaterfallInstanceResolutionInfo?,
    defaultKey: String,
): Boolean {
    val isCachingEnabled = XMediatorToggles.isInstanceCachingEnabled()
    val x1Adapter = x1.adapterConfiguration

    // With caching on, the key is the adapter id followed by the origin's cacheKey, or by
    // defaultKey when there is no origin. For example, id "a" with no origin and defaultKey "k"
    // gives "ak". A null x2 gives a null key2, so the result is false.
    return if (isCachingEnabled) {
        val key1 = x1Adapter.id + (x1.origin?.cacheKey ?: defaultKey)
        val key2 = x2?.let { it.adapterConfiguration.id + (it.origin?.cacheKey ?: defaultKey) }
        key1 == key2
    } else {
        // With caching off, only the adapter ids are compared, and a null x2 yields false.
        val x2Id = x2?.adapterConfiguration?.id
        x1Adapter.id == x2Id
    }
}
