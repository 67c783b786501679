/*
 * Read-only snapshot of one cached ad for the inspector, in which placementName and winnerPosition
 * may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

internal data class CachedItemInfo(
    val id: String,
    val placementId: String,
    val placementName: String?,
    val instanceId: String,
    val winnerPosition: Int?,
    val adNetwork: String,
    val mediation: String,
    val ecpm: Double,
    val priority: Int,
)
