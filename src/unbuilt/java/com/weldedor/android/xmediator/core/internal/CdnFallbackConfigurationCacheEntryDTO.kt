/*
 * Gson-mapped cache entry holding configuration entries by key, with a save time and a TTL; every
 * field is nullable.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class CdnFallbackConfigurationCacheEntryDTO(
    @SerializedName("configuration") val configuration: Map<String, AdConfigEntry?>?,
    @SerializedName("saved_at") val savedAt: Long?,
    @SerializedName("ttl_seconds") val ttlSeconds: Long?
)
