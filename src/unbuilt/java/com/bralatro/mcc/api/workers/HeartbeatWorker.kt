package com.bralatro.mcc.api.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Worker that takes a Heartbeat snapshot in the background
 * and adds it to the EventQueue
 */
class HeartbeatWorker(val appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {

    override fun doWork(): Result {

        val isPassiveGpsEvent = inputData.getBoolean("passive_gps_event", false)
        val skipTimestampCheck = inputData.getBoolean("skip_timestamp_check", false)

        // The location refresh is never skipped from this worker.
        val results = HeartbeatTask.performHeartbeat(appContext, isPassiveGpsEvent, false, skipTimestampCheck)
        // Only the first SIM's result decides the outcome. Result.failure means WorkManager will
        // not retry this work.
        return if (results.first().success) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
