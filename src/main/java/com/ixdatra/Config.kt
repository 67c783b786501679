/*
 * Top-level remote configuration, parsed by Gson; partners reads from either the "partners" or the
 * "networks" key.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName

internal data class Config(
    @SerializedName("errorCollector")
    val errorCollector: ErrorCollector? = null,
    @SerializedName(value = "partners", alternate = ["networks"])
    val partners: List<PartnerConfig> = listOf(),
    @SerializedName("ping")
    val ping: PingConfig? = null,
)
