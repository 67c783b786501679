/*
 * Holds one reading of app-process and device memory figures, with no behaviour beyond data-class
 * equality and copy; the shared UNKNOWN value gives callers a fixed reading to use when no real
 * one is available.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Snapshot of device memory state.
 *
 * Collects two categories of data:
 * - App process memory (heap, native heap)
 * - System memory (total/available RAM, low-memory state)
 */
internal data class MemorySnapshot(
    // App process
    val appHeapMaxMb: Long,
    val appHeapAllocatedMb: Long,
    val appHeapUsedMb: Long,
    val appHeapUsedPercent: Double,
    val nativeHeapSizeMb: Long,
    val nativeHeapAllocatedMb: Long,
    // System
    val sysTotalRamMb: Long,
    val sysAvailRamMb: Long,
    val sysAvailRamPercent: Double,
    val sysThresholdMb: Long,
    val sysIsLowMemory: Boolean,
    val sysIsLowRamDevice: Boolean,
    val sysMemoryClassMb: Int,
    val sysLargeMemoryClassMb: Int,
    val deviceRamTier: String,
) {
    companion object {
        /**
         * Every numeric field is -1, which is outside the range of any real size or percentage;
         * the two flags are false, so on their own they cannot be told apart from a real reading
         * that reports false.
         */
        val UNKNOWN = MemorySnapshot(
            appHeapMaxMb = -1,
            appHeapAllocatedMb = -1,
            appHeapUsedMb = -1,
            appHeapUsedPercent = -1.0,
            nativeHeapSizeMb = -1,
            nativeHeapAllocatedMb = -1,
            sysTotalRamMb = -1,
            sysAvailRamMb = -1,
            sysAvailRamPercent = -1.0,
            sysThresholdMb = -1,
            sysIsLowMemory = false,
            sysIsLowRamDevice = false,
            sysMemoryClassMb = -1,
            sysLargeMemoryClassMb = -1,
            deviceRamTier = "unknown"
        )
    }
}
