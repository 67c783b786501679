package com.weldedor.android.xmediator.core.internal

/** The system wall clock. Written from its callers. */
open class SystemClock2 : Clock {
    override fun now(): Long = System.currentTimeMillis()
}
