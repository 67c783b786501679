package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The app had a chance to show an ad of [adType] in [adSpace] (whether or not it showed one).
 * Written from its callers (EventTracker, the health check).
 */
data class AdOpportunityEvent @JvmOverloads constructor(
    val adType: AdType,
    val adSpace: String? = null,
)
