/*
 * Turns one AdLoader2 load into a prebid bid. A load error is passed straight through as the bid
 * error. A successful load becomes a BidderAdapterResponse priced at the loaded ecpm.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

internal class AppLovinBidderAdapter(
    private val loader: AdLoader2,
    private val bidSlot: BidSlot,
) : BidderAdapter {

    override suspend fun getBids(): Either<BidError, BidderAdapterResponse> =
        when (val either = loader.load()) {
            is Either.Error -> either.error.error()
            is Either.Success -> {
                val result = either.value
                // The loader itself goes under the cached_ad key. The result's partnerId is passed
                // both in the winner_partner_id map and as the last argument.
                BidderAdapterResponse(
                    result.ecpm,
                    mapOf("cached_ad" to loader),
                    mapOf("winner_partner_id" to result.partnerId),
                    bidSlot.bidType,
                    result.partnerId
                ).success()
            }
        }
}
