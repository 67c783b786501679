package com.ixdatra

import com.google.gson.annotations.SerializedName

/** One partner adapter as the data request reports it. */
data class AdRequestBuilderHelper(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("version") val version: String?,
    @SerializedName("disabled") val disabled: Boolean,
)
