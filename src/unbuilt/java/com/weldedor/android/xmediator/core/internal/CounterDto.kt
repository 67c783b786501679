/*
 * Serializes a counter and a time offset, plus an optional opportunity and an optional pal value,
 * under short JSON keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class CounterDto(
    @SerializedName("opp") private val opportunity: OpportunityDto?,
    @SerializedName("pal") private val pal: Long?,
    @SerializedName("ot") private val timeOffset: Long,
    @SerializedName("counter") private val counter: Int
)
