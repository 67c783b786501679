/*
 * Holds a product's name and version, serialized by Gson under those same keys.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName

public data class ProductInfo(
    @SerializedName("name") val name: String,
    @SerializedName("version") val version: String
)
