/*
 * Holds one string that Gson maps to and from the JSON field x3m-response.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class ResponseHolder(
    @SerializedName("x3m-response")
    val response: String,
)
