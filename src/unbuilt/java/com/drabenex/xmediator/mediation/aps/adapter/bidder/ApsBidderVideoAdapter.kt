/*
 * Video bidder that uses the response's video-ad parameters and forces amzn_format to "vast"
 * whatever the slot's bid type. It renames amznslots to amznslots_vid in both the keyword input
 * and the custom-targeting map.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

internal class ApsBidderVideoAdapter(
    bid: BidSlot,
    consent: ConsentConfiguration,
    adSize: DTBAdSize,
) : ApsBidderAdapter(bid, consent, adSize) {

    override fun buildKeywords(dtbAdResponse: DTBAdResponse): String {
        return TargetingParser().toKeywords(
            (dtbAdResponse.defaultVideoAdsRequestCustomParams + ("amzn_format" to "vast"))
                .renameKey("amznslots", "amznslots_vid")
        )
    }

    /**
     * If amznslots is absent, the map comes back unchanged apart from amzn_format. No cache is
     * passed, so every bid is a network request.
     */
    override fun buildCustomTargeting(dtbAdResponse: DTBAdResponse): Map<String, String> {
        return (dtbAdResponse.defaultVideoAdsRequestCustomParams + ("amzn_format" to "vast"))
            .renameKey("amznslots", "amznslots_vid")
    }
}
