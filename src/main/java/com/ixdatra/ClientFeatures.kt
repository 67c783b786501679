/*
 * Holds five client capability flags, each written and read by Gson under the JSON name in its
 * SerializedName annotation.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName

data class ClientFeatures(
    @SerializedName("androidx")
    val androidx: Boolean,
    @SerializedName("backgroundLocation")
    val backgroundLocation: Boolean,
    @SerializedName("coarseLocation")
    val coarseLocation: Boolean,
    @SerializedName("gpsLocation")
    val gpsLocation: Boolean,
    @SerializedName("requestLocation")
    val requestLocation: Boolean
)
