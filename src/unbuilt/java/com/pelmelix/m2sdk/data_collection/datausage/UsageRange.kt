/*
 * Pairs a start and an end sample under one record id and derives rx and tx totals as their
 * difference. isValid checks those totals against a per-second cap for the range's duration.
 * describe renders the same figures, both raw and in kilobytes, for logs.
 */
package com.pelmelix.m2sdk.data_collection.datausage

import kotlin.math.max

abstract class UsageRange(val recordId: Int, val start: UsageSample, val end: UsageSample) {

    /**
     * Totals are not clamped. They turn negative when the end counters are below the start, which
     * makes isValid fail.
     */
    val totalRx: Long /* bytes */ get() = end.rxBytes - start.rxBytes
    val totalTx: Long /* bytes */ get() = end.txBytes - start.txBytes

    /**
     * A range is valid when its id is not negative, it does not run backwards in time,
     * and its totals are neither negative nor above the maximum allowed for its duration.
     */
    fun isValid(): Boolean =
        recordId >= 0 &&
                end.timestamp >= start.timestamp &&
                totalRx >= 0 &&
                totalTx >= 0 &&
                maxOf(totalRx, totalTx) <= (
                    if (this is WifiUsageRange) DataUsageManager.MAX_OVERALL_DATA_WIFI_BYTES_PER_SECOND
                    else DataUsageManager.MAX_OVERALL_DATA_MOBILE_BYTES_PER_SECOND
                    ) * max((end.timestamp - start.timestamp) / 1_000L, 1L)

    final override fun toString(): String =
        "${this::class.simpleName}(id=$recordId, startTime=${start.timestamp}, endTime=${end.timestamp}, totalRx=$totalRx, totalTx=$totalTx)"

    /**
     * The cap uses whole seconds with a minimum of one, as isValid does. For example, a 2,500 ms
     * wifi range gives 2 seconds and a limit of 200,000,000 bytes, and a 400 ms range still allows
     * one full second. The kilobyte figures use integer division by 1,000, so 1,999 bytes shows as
     * 1kb.
     */
    fun describe(): String {
        val rangeType = if (this is WifiUsageRange) "WiFi" else "Mobile"

        val rangDuration = end.timestamp - start.timestamp
        val durationSeconds = max(rangDuration / 1_000L, 1L)

        val maxBytes = durationSeconds * (
            if (this is WifiUsageRange) DataUsageManager.MAX_OVERALL_DATA_WIFI_BYTES_PER_SECOND
            else DataUsageManager.MAX_OVERALL_DATA_MOBILE_BYTES_PER_SECOND
            )

        return buildString {
            append("Range: ")
            append("type=$rangeType ")
            append("start=[id=${start.recordId}, ts=${start.timestamp}, rx=${start.rxBytes}, tx=${start.txBytes}] ")
            append("end=[id=${end.recordId}, ts=${end.timestamp}, rx=${end.rxBytes}, tx=${end.txBytes}] ")
            append("range=[rx=$totalRx, tx=$totalTx, duration=${rangDuration}ms] maxBytes=$maxBytes")

            append("\nReadable:")
            append("\nstart=[id=${start.recordId}, rx=${start.rxBytes / 1_000L}kb, tx=${start.txBytes / 1_000L}kb] ")
            append("end=[id=${end.recordId}, rx=${end.rxBytes / 1_000L}kb, tx=${end.txBytes / 1_000L}kb] ")
            append("range=[rx=${totalRx / 1_000L}kb, tx=${totalTx / 1_000L}kb, duration=${rangDuration / 1_000.0}s] ")
            append("max=${maxBytes / 1_000L}kb")
        }
    }

}
