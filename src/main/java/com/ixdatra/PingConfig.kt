package com.ixdatra

import com.google.gson.annotations.SerializedName

/** The ping part of the remote config; interval is in minutes. */
internal data class PingConfig(
    @SerializedName("enabled")
    val enabled: Boolean? = null,
    @SerializedName("interval")
    val interval: Double? = null,
) {
    val intervalMinutes: Long? get() = interval?.toLong()
}
