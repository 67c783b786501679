/*
 * Holds a ttl and a map from request keys to Waterfall entries, which Gson fills from the JSON
 * keys ttl and request.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class CdnWaterfallConfigDto(
    @SerializedName("ttl")
    val ttl: Long,
    @SerializedName("request")
    val request: Map<String, Waterfall>
) {
    // Printed under the configuration DTO name.
    override fun toString(): String = "CdnWaterfallConfigurationDTO(ttl=$ttl, request=$request)"
}
