/*
 * Immutable settings for one adapter entry in a waterfall: identity, mediation key, eCPM, timeout,
 * confidence, mode, priority and caching flag.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

internal data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val mediationKey: AdSpace,
    val reportSubNetwork: Boolean,
    val enableAutoRefresh: Boolean,
    val params: Map<String, Any>,
    val ecpm: Float,
    val timeout: Duration,
    val confidence: Int,
    val notifyParams: Map<String, Any>?,
    val mode: AdMetadata,
    val priority: Int,
    val cacheableFlag: Boolean,
) {
    /**
     * Returns true if the element is server bidding cacheable.
     */
    val serverBidding = cacheableFlag && mode == AdMetadata.SERVER_BIDDING
}
