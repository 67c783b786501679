/*
 * Formats a one-line log description of a bid response from its slot id, bid id, creative id and
 * hashed bidder id. The bidder id is read from the display or video custom params, depending on
 * the bid type.
 */
@file:JvmName("ExtrasKt")

package com.drabenex.xmediator.mediation.aps.utils

import com.amazon.device.ads.DTBAdResponse
import com.drabenex.xmediator.core.domain.initialization.entities.BidType

fun DTBAdResponse.describeBid(slotId: String, bidType: BidType?) = object {

    val bidId = this@describeBid.bidId
    // Declared before findBidderId but calls it during initialization; this works because the
    // function reads only bidType and the response, not other fields of this object.
    val hashedBidderId = findBidderId()
    val creativeId = crid

    // MRAID bids read only the display params. Other types, null included, prefer a non-empty
    // video value and otherwise fall back to the first display value.
    fun findBidderId(): String? = when (bidType) {
        BidType.MRAID -> defaultDisplayAdsRequestCustomParams["amznp"]?.firstOrNull()
        else -> {
            if (!defaultVideoAdsRequestCustomParams["amznp"].isNullOrEmpty()) {
                defaultVideoAdsRequestCustomParams["amznp"]
            } else {
                defaultDisplayAdsRequestCustomParams["amznp"]?.firstOrNull()
            }
        }
    }

    override fun toString() =
        "slotId: $slotId | bidId: $bidId | creativeId: $creativeId | hashedBidderId: $hashedBidderId"
}.toString()
