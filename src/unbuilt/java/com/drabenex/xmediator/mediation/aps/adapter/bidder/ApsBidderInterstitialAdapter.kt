/*
 * Interstitial bidder that builds keywords and custom targeting from the response's display-ad
 * parameters plus an amzn_format derived from the slot's bid type. It passes no cache, so every
 * bid is fetched from the network.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import java.util.Locale

internal class ApsBidderInterstitialAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration,
    adSize: DTBAdSize,
) : ApsBidderAdapter(bid, consent, adSize) {

    override fun buildKeywords(dtbAdResponse: DTBAdResponse): String {
        return TargetingParser().toKeywords(dtbAdResponse.defaultDisplayAdsRequestCustomParams + ("amzn_format" to listOf(bidSlot.bidType?.name?.lowercase(Locale.US) ?: "mraid")))
    }

    /**
     * amzn_format is added last, so it replaces any amzn_format already in the response
     * parameters. BidType.MRAID and a null bidType both yield "mraid".
     */
    override fun buildCustomTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> {
        return filterNonEmptyParams(dtbAdResponse) + ("amzn_format" to (bidSlot.bidType?.name?.lowercase(Locale.US) ?: "mraid"))
    }

    private fun filterNonEmptyParams(dtbAdResponse: DTBAdResponse): Map<String, String> {
        return dtbAdResponse.defaultDisplayAdsRequestCustomParams
            .mapValues { (_, values) -> values.firstOrNull().orEmpty() }
            .filterNot { (_, value) -> value.isBlank() }
    }
}
