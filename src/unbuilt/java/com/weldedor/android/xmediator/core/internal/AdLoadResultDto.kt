/*
 * Carries one ad load attempt's outcome as Gson-serialized fields: partner, sub-partner, mediation
 * key and network identifiers, the eCPM, creative, load latency and optional response latency, an
 * optional error string, notify parameters and the originating request. Every property is private,
 * so only reflection-based serialization reads them.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class AdLoadResultDto(
    @SerializedName("id") private val id: String,
    @SerializedName("partner") private val partner: String,
    @SerializedName("sub_partner") private val subPartner: String?,
    @SerializedName("med_key") private val medKey: String?,
    @SerializedName("ad_network") private val adNetwork: String?,
    @SerializedName("ecpm") private val ecpm: Float,
    @SerializedName("creative_id") private val creativeId: String?,
    @SerializedName("latency") private val latency: Long,
    @SerializedName("response_latency") private val responseLatency: Long?,
    @SerializedName("error") private val error: String?,
    @SerializedName("notify_params") private val notifyParams: Map<String, Any>?,
    @SerializedName("origin") private val origin: PlacementLifecycleRequest?
)
