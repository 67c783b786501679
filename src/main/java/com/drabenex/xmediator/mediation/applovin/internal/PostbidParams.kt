/*
 * Bundles an ad unit id, optional ad space and APS slot, two auto-refresh flags and the extra load
 * parameters as one immutable value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class PostbidParams(
    val adUnitId: String,
    val adSpace: String?,
    val apsSlotId: String?,
    val maxEnableAutorefresh: Boolean,
    val fixAutoRefresh: Boolean,
    val loadExtraParams: Map<String, Any?>
)
