package io.cloudx.sdk.internal.common.service

import android.os.SystemClock

/**
 * Time since process start in milliseconds, unaffected by wall-clock adjustments, unlike
 * [System.currentTimeMillis].
 *
 * [millis] is based on [SystemClock.uptimeMillis], so deep-sleep time is not counted.
 * [wallMillis] is based on [SystemClock.elapsedRealtime], so deep-sleep time is counted.
 * Both return 0 if the clock cannot be read.
 */
internal object AppUptime {

    // Process start on the uptime clock; 0 if unavailable.
    private val baselineUptimeMs by lazy {
        // If the start time cannot be read, the baseline is 0, so millis() reports the raw uptime
        // clock rather than time since process start.
        runCatching { android.os.Process.getStartUptimeMillis() }.getOrDefault(0L)
    }

    // Process start on the elapsed-realtime clock; 0 if unavailable.
    private val baselineElapsedMs by lazy {
        runCatching { android.os.Process.getStartElapsedRealtime() }.getOrDefault(0L)
    }

    /**
     * coerceAtLeast keeps a baseline that is ahead of the clock from yielding a negative age. For
     * example, uptime 5000 with start 1200 gives 3800.
     */
    fun millis(): Long = runCatching {
        (SystemClock.uptimeMillis() - baselineUptimeMs).coerceAtLeast(0L)
    }.getOrDefault(0L)

    fun wallMillis(): Long =
        runCatching {
            (SystemClock.elapsedRealtime() - baselineElapsedMs).coerceAtLeast(0L)
        }.getOrDefault(0L)
}
