/*
 * Merges progress from several transfer threads into one report for the listener. Each update
 * replaces its thread's byte total, then all totals are summed and paired with the time since the
 * last reset to compute Mbps. Calling reset between test phases clears old totals and restarts the
 * clock.
 */
package com.calbevan.speedtest.listener

import com.calbevan.speedtest.models.ProgressModel
import com.calbevan.speedtest.utils.SpeedCalculator
import java.util.concurrent.ConcurrentHashMap

class ProgressTracker(private val listener: ProgressListener) {
    private val bytesByThread = ConcurrentHashMap<Int, Long>()
    private var startTime = System.currentTimeMillis()
    private val reportIntervalMillis = 500L

    var finished: Boolean = false

    var elapsedMillis: Long = 0
        private set

    fun updateProgress(progress: ProgressModel, threadId: Int) {
        elapsedMillis = System.currentTimeMillis() - startTime
        // This replaces the value rather than adding to it, so threads 0 and 1 reporting 3 MB and
        // 5 MB sum to 8 MB however often they report.
        bytesByThread[threadId] = progress.totalBytes

        val aggregatedProgress = buildProgress(progress)
        listener.onProgress(aggregatedProgress)
    }

    fun notifyComplete() {
        listener.onComplete()
    }

    fun reset() {
        bytesByThread.clear()
        startTime = System.currentTimeMillis()
        elapsedMillis = 0
        finished = false
    }

    private fun buildProgress(progress: ProgressModel): ProgressModel {
        val totalBytes = bytesByThread.values.sum()
        val elapsedTime = System.currentTimeMillis() - startTime
        return ProgressModel(
            totalBytes = totalBytes,
            elapsedTime = elapsedTime,
            timestamp = progress.timestamp,
            mbps = SpeedCalculator.calculateMbps(totalBytes, elapsedTime),
            isCompleted = false,
            testType = progress.testType
        )
    }
}
