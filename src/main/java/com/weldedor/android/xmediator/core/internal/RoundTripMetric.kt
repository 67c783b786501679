/*
 * Value holding a round-trip time, total time and path suffix.
 */
package com.weldedor.android.xmediator.core.internal

internal data class RoundTripMetric(val roundTripTime: Long, val totalTime: Long, val pathSuffix: String)
