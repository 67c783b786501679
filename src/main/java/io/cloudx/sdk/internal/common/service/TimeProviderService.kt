package io.cloudx.sdk.internal.common.service

import android.os.SystemClock

/** Wall-clock and uptime readings, one place for the SDK's timers to take them from. */
class TimeProviderService {
    fun currentTime(): Long = System.currentTimeMillis()
    fun uptimeMillis(): Long = SystemClock.uptimeMillis()
}
