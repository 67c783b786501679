/*
 * Holds Gson-mapped retry settings and converts them into a TimingInfo, turning a count of seconds
 * into a Duration.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class RetryPolicyConfig {

    @SerializedName("max_sec")
    private var maxSec: Long = 0

    @SerializedName("ban_max_rec")
    private var banMaxRec: Int? = null

    @SerializedName("exclude_ban")
    private var excludeBan: Boolean? = null

    /**
     * A missing exclude_ban becomes false, a missing ban_max_rec stays null, and an absent max_sec
     * gives a zero duration.
     */
    fun toRetryPolicy(): TimingInfo = TimingInfo(
        maxSec.toDuration(DurationUnit.SECONDS),
        excludeBan ?: false,
        banMaxRec
    )
}
