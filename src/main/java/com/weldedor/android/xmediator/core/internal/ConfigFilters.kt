/*
 * Gson-mapped holder of three optional string lists read from JSON keys; a missing key leaves its
 * list null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class ConfigFilters {
    @SerializedName("ad_types")  val adTypes: List<String>? = null
    @SerializedName("ad_spaces")  val adSpaces: List<String>? = null
    @SerializedName("skus") val skus: List<String>? = null
}
