/*
 * Gson-bound segmentation session settings, converted into the domain config with defaults filled
 * in for absent optional fields.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class SegmentationSessionConfigDto {
    @SerializedName("max_rec")
    private var maxRecords: Int = 0

    @SerializedName("ret_sec")
    private var retentionSeconds: Int = 0

    @SerializedName("tfs")
    private var timeframes: List<Long>? = null

    @SerializedName("lss")
    private var limitSessions: Int? = null

    @SerializedName("iut_ms")
    private var inUseTimeoutMs: Long? = null

    /**
     * maxRecords and retentionSeconds stay 0 when absent, and limitSessions may stay null. Missing
     * timeframes and in-use timeout take the domain defaults before the floor applies, so a
     * timeout of 250 becomes 1000.
     */
    fun toDomain(): SegmentationSessionConfig = SegmentationSessionConfig(
        maxRecords = maxRecords,
        retentionSeconds = retentionSeconds,
        timeframes = timeframes ?: SegmentationSessionConfig.Defaults.timeframes,
        limitSessions = limitSessions,
        // never below one second
        inUseTimeoutMs = (inUseTimeoutMs ?: SegmentationSessionConfig.Defaults.inUseTimeoutMs)
            .coerceAtLeast(1000L),
    )
}
