package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * Satellite collection configuration
 */
internal data class SatellitesConfig(
    @SerializedName("enabled")
    val enabled: Boolean? = null
)
