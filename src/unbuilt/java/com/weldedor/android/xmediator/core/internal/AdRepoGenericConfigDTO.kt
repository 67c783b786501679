/*
 * Reads the "iaf" field through Gson and converts it into a domain config.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoGenericConfigDTO(
    @SerializedName("iaf")
    val interchangeableAdFormatConfig: InterchangeableAdFormatDto? = null
) {
    /**
     * When "iaf" is absent, the domain config gets null instead of a converted value.
     */
    fun toDomain() = AdRepoGenericConfigDomain(
        interchangeableAdFormatConfig?.toConfig()
    )
}
