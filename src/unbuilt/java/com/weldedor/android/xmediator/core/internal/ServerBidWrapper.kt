/*
 * Data class holding a partner, its ServerBidderNetwork and an initTime, with value equality and
 * copy.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

internal data class ServerBidWrapper(
    val partner: NetworkPartner,
    val serverBidderNetwork: ServerBidderNetwork,
    val initTime: Long
)
