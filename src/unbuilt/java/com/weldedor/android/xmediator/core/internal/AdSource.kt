/*
 * Holds one waterfall source as Gson reads it, each field bound to its JSON key by
 * @SerializedName, and converts it into an AdapterRequest for the mediation code. Most fields pass
 * straight through, while a few values are derived from the free-form params map and the optional
 * fields get defaults.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal data class AdSource(
    @SerializedName("id")
    private val adapterId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("classname")
    private val className: String,
    @SerializedName("params")
    private val params: Map<String, Any>,
    @SerializedName("ecpm")
    private val ecpm: Float,
    @SerializedName("timeout")
    private val timeoutMillis: Long,
    @SerializedName("confidence")
    private val confidence: Int,
    @SerializedName("notify_params")
    private val notifyParams: Map<String, Any>?,
    @SerializedName("mode")
    val mode: String?,
    @SerializedName("priority")
    private val priority: Int,
    @SerializedName("cb")
    private val cacheable: Boolean?
) {

    /**
     * Flags in params become true only when their text equals true, ignoring case: a JSON true or
     * "TRUE" gives true, while a missing key, "yes" or 1 gives false; params itself is still
     * passed whole as parameters.
     */
    fun toDomainConfig(): AdapterRequest {
        // A null or blank mode falls back to MEDIATION, a mode matching an AdMetadata key selects
        // that entry, and any other text throws IllegalStateException; a missing cb flag becomes
        // false.
        return AdapterRequest(
            adapterId = adapterId,
            name = name,
            className = className,
            medKey = AdSpace.parse(params["med_key"]),
            shouldReportSubNetwork = params["report_sub_network"]?.toString().toBoolean(),
            enableAutoRefresh = params["enable_autorefresh"]?.toString().toBoolean(),
            parameters = params,
            ecpm = ecpm,
            timeout = timeoutMillis.toDuration(DurationUnit.MILLISECONDS),
            confidence = confidence,
            notifyParams = notifyParams,
            mode = mode?.takeIf { it.isNotBlank() }?.let { value ->
                AdMetadata.entries.firstOrNull { it.key == value }
                    ?: throw IllegalStateException("Unknown Mode: $value")
            } ?: AdMetadata.MEDIATION,
            priority = priority,
            cacheable = cacheable ?: false
        )
    }

    override fun toString(): String =
        "WaterfallAdapterConfigurationDTO(id=$adapterId, name=$name, classname=$className, params=$params" +
            ", ecpm=$ecpm, timeout=$timeoutMillis, confidence=$confidence, notifyParams=$notifyParams, mode=$mode" +
            ", priority=$priority, cacheable=$cacheable)"
}
