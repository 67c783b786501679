/*
 * Bidder adapter result: nullable eCPM and local params; server params, bid type and track name
 * are optional.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidType

class BidderAdapterResponse(
    val ecpm: Float?,
    val localParams: Map<String, Any?>,
    val serverParams: Map<String, Any?> = emptyMap(),
    val type: BidType? = null,
    val trackName: String? = null
)
