/*
 * Gson-mapped record of one ad show: forced close, show delay, time to show and close, error text
 * and creative type, all private. Only time_to_show is declared non-nullable.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

data class ShowDetailsDto(
    @SerializedName("close_forced") private val closeForced: Boolean?,
    @SerializedName("show_delay") private val showDelay: Long?,
    @SerializedName("time_to_show") private val timeToShow: Long,
    @SerializedName("time_to_close") private val timeToClose: Long?,
    @SerializedName("error") private val error: String?,
    @SerializedName("crt") private val creativeType: String?,
)
