/*
 * Gson DTO that serializes a cache's size and instances under the short JSON keys "s" and "i".
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

data class CacheStateDto(
    @SerializedName("s")
    private val size: Int,
    @SerializedName("i")
    private val instances: List<CacheInstance2>
) {
    override fun toString(): String = "CacheStateDTO(size=$size, instances=$instances)"
}
