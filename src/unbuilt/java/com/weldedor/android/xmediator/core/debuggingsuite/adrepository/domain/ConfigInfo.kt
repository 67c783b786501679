/*
 * Per-format snapshot that pairs cache limits and parallelism with its placements, the current
 * cache count and the cached items.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

import com.weldedor.android.xmediator.core.internal.AdFormat3

internal data class ConfigInfo(
    val type: AdFormat3,
    val minCache: Int,
    val maxCache: Int,
    val parallelism: Int,
    val placements: List<PlacementInfo>,
    val cacheCount: Int,
    val cachedItems: List<CachedItemInfo>,
)
