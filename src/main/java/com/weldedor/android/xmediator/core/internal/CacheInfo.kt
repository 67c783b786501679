/*
 * Immutable record of a cached ad's id, partner, eCPM and priority.
 */
package com.weldedor.android.xmediator.core.internal

internal data class CacheInfo(
    val id: String,
    val partner: String,
    val ecpm: Float,
    val priority: Int
)
