/*
 * Gson-mapped telemetry settings read from snake_case JSON keys into private fields, which are
 * reachable only through toConfig.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class TelemetryConfigDto(
    @SerializedName("max_records") private val maxRecords: Int,
    @SerializedName("max_retention_time") private val maxRetentionTime: Int,
    @SerializedName("timeframes") private val timeframes: List<Long>,
    @SerializedName("last_sessions_count") private val lastSessionsCount: Int?,
    @SerializedName("interval_update_time") private val intervalUpdateTime: Long
) {
    /**
     * Copies each field one-to-one into a TelemetryConfig; a missing or null last_sessions_count
     * passes through as null.
     */
    fun toConfig(): TelemetryConfig {
        return TelemetryConfig(
            maxRecords = maxRecords,
            maxRetentionTime = maxRetentionTime,
            timeframes = timeframes,
            lastSessionsCount = lastSessionsCount,
            intervalUpdateTime = intervalUpdateTime
        )
    }
}
