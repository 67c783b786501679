/*
 * Reads fixed device memory facts once at construction through ActivityManager and sorts the
 * device into a memory tier. snapshot() then builds MemorySnapshot values on demand from live Java
 * heap figures, native heap sizes from Debug and current system memory. All sizes are whole
 * mebibytes from integer division by 1048576, so fractions are dropped. When the activity service
 * is unavailable, the class values fall back to -1 and the low RAM flag to false, and system
 * totals read as zero, which yields the "unknown" tier and -1 percentages.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Debug;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MemoryInfoProvider {

    @Nullable
    public final ActivityManager activityManager;
    public final int memoryClassMb;
    public final int largeMemoryClassMb;
    public final boolean isLowRamDevice;
    public final long totalMemoryMb;

    @NotNull
    public final String memoryTier;

    public MemoryInfoProvider(@NotNull Application application) {
        // A null service or one that is not an ActivityManager is treated as absent rather than
        // failing.
        Object systemService = application.getSystemService("activity");
        activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;

        memoryClassMb = activityManager != null ? activityManager.getMemoryClass() : -1;
        largeMemoryClassMb = activityManager != null ? activityManager.getLargeMemoryClass() : -1;
        isLowRamDevice = activityManager != null && activityManager.isLowRamDevice();

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        this.totalMemoryMb = memoryInfo.totalMem / 1048576L;

        // Example: 3072 MB on a device not flagged low RAM is above 2048 and at most 4096, so it
        // gives "mid". A low RAM flag forces "low" whatever the total.
        if (totalMemoryMb <= 0) {
            memoryTier = "unknown";
        } else if (isLowRamDevice || totalMemoryMb <= 2048) {
            memoryTier = "low";
        } else if (totalMemoryMb <= 4096) {
            memoryTier = "mid";
        } else {
            memoryTier = "high";
        }
    }

    @NotNull
    public final MemorySnapshot snapshot() {
        Runtime runtime = Runtime.getRuntime();
        long maxHeap = runtime.maxMemory();
        long heapTotal = runtime.totalMemory();
        long heapUsed = heapTotal - runtime.freeMemory();
        // Gives the percentage of the max heap in use, rounded to two decimals by scaling by 100
        // before Math.round. Example: 123 MB used of 512 MB gives 24.0234375, stored as 24.02.
        double heapPercentage = maxHeap > 0
                ? Math.round((heapUsed / (double) maxHeap) * 100 * 100.0) / 100.0
                : -1.0;

        // System memory is queried again here, so available memory reflects the moment of the
        // snapshot while the total comes from construction.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        long systemAvailable = memoryInfo.availMem / 1048576L;
        // Uses the same two-decimal rounding on whole MB values, so 1500 available of 4000 MB
        // gives 37.5; a zero total gives -1.0.
        double systemAvailablePercentage = totalMemoryMb > 0
                ? Math.round((systemAvailable / (double) totalMemoryMb) * 100 * 100.0) / 100.0
                : -1.0;

        return new MemorySnapshot(
                /* maxHeapMb                 */ maxHeap / 1048576L,
                /* totalHeapMb               */ heapTotal / 1048576L,
                /* heapUsedMb                */ heapUsed / 1048576L,
                /* heapUsedPercentage        */ heapPercentage,
                /* nativeHeapMb              */ Debug.getNativeHeapSize() / 1048576L,
                /* nativeHeapAllocatedMb     */ Debug.getNativeHeapAllocatedSize() / 1048576L,
                /* systemTotalMb             */ totalMemoryMb,
                /* systemAvailableMb         */ systemAvailable,
                /* systemAvailablePercentage */ systemAvailablePercentage,
                /* systemThresholdMb         */ memoryInfo.threshold / 1048576L,
                /* lowMemory                 */ memoryInfo.lowMemory,
                /* isLowRamDevice            */ isLowRamDevice,
                /* memoryClassMb             */ memoryClassMb,
                /* largeMemoryClassMb        */ largeMemoryClassMb,
                /* memoryTier                */ memoryTier
        );
    }
}
