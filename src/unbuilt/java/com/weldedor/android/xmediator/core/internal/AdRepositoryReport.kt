/*
 * Holds the cache status of each ad unit, kept in insertion order by the LinkedHashMap.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AdRepositoryReport(
    val cacheStatus: LinkedHashMap<AdUnitId, CacheStatus>
)
