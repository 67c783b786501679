/*
 * Converts timestamps counted from device boot into Unix epoch milliseconds by adding them to the
 * estimated moment of boot.
 */
package io.vallelin.utils.time

import android.os.SystemClock
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MICROSECONDS
import java.util.concurrent.TimeUnit.NANOSECONDS

fun convertTimestampNanoToUnixTimeInMillis(timestamp: Long): Long {
    // The timestamp is converted as microseconds.
    return System.currentTimeMillis() - SystemClock.elapsedRealtime() + TimeUnit.MICROSECONDS.toMillis(timestamp)
}

fun convertTimestampNanoSinceBootToUnixMillis(timestamp: Long) = convertTimestampSinceBootToUnixMillis(timestamp, NANOSECONDS)

fun convertTimestampMicroSinceBootToUnixMillis(timestamp: Long) = convertTimestampSinceBootToUnixMillis(timestamp, MICROSECONDS)

/**
 * Wall clock minus elapsedRealtime gives the boot moment in epoch millis. For example, now
 * 1,000,000, elapsed 400,000 and 300,000,000,000 ns (300,000 ms) yield 900,000. toMillis truncates
 * anything below a millisecond.
 */
fun convertTimestampSinceBootToUnixMillis(timestamp: Long, timeUnit: TimeUnit): Long {
    return System.currentTimeMillis() - SystemClock.elapsedRealtime() + timeUnit.toMillis(timestamp)
}
