/*
 * Immutable record of one ad impression's value, mediation and network source, creative, placement
 * and ad type.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AnalyticsImpressionData(
    val ecpm: Float,
    val revenue: Float,
    val mediation: String,
    val adNetwork: String,
    val subNetworkName: String?,
    val creativeId: String?,
    val adSpace: String?,
    val placementId: String,
    val id: String,
    val adType: String,
)
