package com.ixdatra

import com.google.gson.annotations.SerializedName

/** The error collector part of the remote config. */
internal data class ErrorCollector(
    @SerializedName("enabled")
    val enabled: Boolean? = null,
)
