/*
 * Immutable batch of events with its timestamp, app details, optional session series, and test and
 * verbose flags.
 */
package com.weldedor.android.xmediator.core.internal

internal data class BatchRequest(
    val events: List<BatchEvent2>,
    val timestamp: Long,
    val appDetails: AdFormat2,
    val behavioralStatsReportTimeSeries: Session?,
    val test: Boolean,
    val verbose: Boolean,
)
