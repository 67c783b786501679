/*
 * Banner bidder that tags the response's display-ad custom parameters with an amzn_format taken
 * from the slot's bid type. It hands the response cache to the base class, so banner bids can be
 * reused.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.mediation.aps.utils.DTBAdResponseCache
import java.util.Locale

internal class ApsBidderBannerAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration,
    adSize: DTBAdSize,
    dtbAdResponseCache: DTBAdResponseCache?,
) : ApsBidderAdapter(bid, consent, adSize, dtbAdResponseCache) {

    /**
     * Uses Locale.US, so BidType.VAST gives "vast" on any device locale; a null bidType gives
     * "mraid".
     */
    private val formatName: String
        get() = bidSlot.bidType?.name?.lowercase(Locale.US) ?: "mraid"

    override fun buildKeywords(dtbAdResponse: DTBAdResponse): String {
        return TargetingParser().toKeywords(dtbAdResponse.defaultDisplayAdsRequestCustomParams + ("amzn_format" to listOf(formatName)))
    }

    override fun buildCustomTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> {
        return filterNonEmptyParams(dtbAdResponse) + ("amzn_format" to formatName)
    }

    /**
     * Keeps the first value of each list and drops blank or missing ones, so {a=[x, y], b=[], c=["
     * "]} becomes {a=x}. The caller then adds amzn_format, which overrides any existing key.
     */
    private fun filterNonEmptyParams(dtbAdResponse: DTBAdResponse): Map<String, String> {
        return dtbAdResponse.defaultDisplayAdsRequestCustomParams
            .mapValues { (_, values) -> values.firstOrNull().orEmpty() }
            .filterNot { (_, value) -> value.isBlank() }
    }
}
