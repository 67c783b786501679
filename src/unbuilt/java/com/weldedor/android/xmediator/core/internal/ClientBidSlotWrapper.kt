/*
 * Groups the bid slots, init request and client bidder network of one partner with its init time.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork

internal data class ClientBidSlotWrapper(
    val bidSlot: List<BidSlot>,
    val partner: NetworkInitRequest,
    val bidderNetwork: ClientBidderNetwork,
    val initTime: Long
)
