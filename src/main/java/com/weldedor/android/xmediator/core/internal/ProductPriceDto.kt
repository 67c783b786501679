/*
 * Gson-mapped price record whose private fields are filled from the short JSON keys sku, pc, usd
 * and unc.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class ProductPriceDto(
    @SerializedName("sku") private val sku: String?,
    @SerializedName("pc") private val priceCents: Int,
    @SerializedName("usd") private val usd: Double,
    @SerializedName("unc") private val unc: Int?,
)
