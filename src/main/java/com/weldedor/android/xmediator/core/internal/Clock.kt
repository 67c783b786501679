package com.weldedor.android.xmediator.core.internal

/** The SDK's time source (wall-clock milliseconds). Written from its callers; SystemClock2 is the system one. */
interface Clock {
    fun now(): Long
}
