/*
 * Holds a cached map of fallback waterfalls by string key, with its save time and time-to-live.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

data class CdnFallbackConfigurationCacheEntry(
    val configuration: Map<String, CdnFallbackWaterfall>,
    val savedAt: Long,
    val ttl: Duration,
)
