/*
 * Wraps an API reply in an optional error, an optional result and a success flag that defaults to
 * false.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName

data class Response<T>(
    @SerializedName("error")
    val error: Any? = null,
    @SerializedName("result")
    val result: T? = null,
    @SerializedName("success")
    val success: Boolean = false,
)
