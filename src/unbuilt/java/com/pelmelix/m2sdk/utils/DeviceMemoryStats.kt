/*
 * Extension functions fill storage and memory fields of a MonitoringStatsV10Message builder from
 * Android system services. Each function catches any exception and leaves its fields unset. The
 * two memory functions clear their fields first, so a failed lookup leaves null rather than an
 * earlier value.
 */
package com.pelmelix.m2sdk.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.Process
import android.os.StatFs

import com.pelmelix.m2sdk.data_transmission.ingestion.dtos.MonitoringStatsV10Message

fun MonitoringStatsV10Message.Builder.collectInternalStorage() {
    try {
        val root = Environment.getDataDirectory()
        val stats = StatFs(root.path)
        val blockSize = stats.blockSizeLong
        // Byte counts are block counts times block size; for example, 1000 available blocks of
        // 4096 bytes give 4,096,000.
        this.system_available_internal_storage = stats.availableBlocksLong * blockSize
        this.system_total_internal_storage = stats.blockCountLong * blockSize
    } catch (_: Exception) {
        // Ignore if storage stats are not available
    }
}

fun MonitoringStatsV10Message.Builder.collectSystemMemory(context: Context) {
    try {
        this.system_available_memory = null
        this.system_current_memory = null

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            ?: return // Ignore if activity manager is not available

        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)

        // Only positive values are stored; current memory is total minus available, so 8 GB total
        // with 3 GB available records 5 GB.
        mi.availMem.takeIf { it > 0 }?.let { this.system_available_memory = it }
        (mi.totalMem - mi.availMem).takeIf { it > 0 }?.let { this.system_current_memory = it }
    } catch (_: Exception) {
        // Ignore if activity manager is not available
    }
}

fun MonitoringStatsV10Message.Builder.collectAppMemory(context: Context) {
    try {
        this.app_memory = null
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfoArray = activityManager.getProcessMemoryInfo(intArrayOf(Process.myPid()))
        // One pid is queried, so a result of any other size leaves app_memory null.
        if (memoryInfoArray.size == 1) {
            // totalPss is in kilobytes and is multiplied by 1024 to give bytes.
            this.app_memory = (memoryInfoArray[0].totalPss * 1024).toLong()
        }
    } catch (_: Exception) {
        // Ignore if activity manager is not available
    }

}
