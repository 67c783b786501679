package com.calbevan.speedtest.utils

object SpeedCalculator {

    /** Throughput in megabits per second of [bytes] moved in [elapsedMillis] ms; 0 before any time passed. */
    fun calculateMbps(bytes: Long, elapsedMillis: Long): Double =
        if (elapsedMillis <= 0) 0.0 else bytes * 8.0 / 1_000_000.0 / (elapsedMillis / 1000.0)
}
