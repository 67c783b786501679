package com.bralatro.mcc.api

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.bralatro.mcc.api.queue.EventQueue
import com.bralatro.mcc.api.workers.HeartbeatJobResult
import com.bralatro.mcc.api.workers.HeartbeatTask
import com.bralatro.mcc.api.workers.WorkScheduler

/**
 * Helper API to interact with the collector service.
 */
@Keep
object Aptus {
    /**
     * Reads the queue size at the time of the call. Nothing is added or sent.
     */
    @JvmStatic
    fun getNumberOfQueuedEvents(context: Context): Int = EventQueue.getInstance(context).queueSize()

    /**
     * Collect and return the latest heartbeat.
     */
    @JvmStatic
    fun performHeartbeat(context: Context, skipLocationRefresh: Boolean = false): List<HeartbeatJobResult> =
        HeartbeatTask.performHeartbeat(context, false, skipLocationRefresh, true)

    /**
     * Collect the latest heartbeat asynchronously.
     */
    @JvmStatic
    fun performHeartbeatAsync(context: Context, skipLocationRefresh: Boolean = false) =
        HeartbeatTask.performHeartbeatAsync(context, false, skipLocationRefresh, true)

    /**
     * Remove/Reset the MSISDN/Phone number being used.
     */
    @JvmStatic
    fun removeMsisdn(context: Context) = MccServiceSettings.setMsisdn(context, null)

    /**
     * Set the MSISDN to use. Null or empty values are ignored.
     */
    @JvmStatic
    fun setMsisdn(context: Context, msisdn: String?) {
        // Null or empty never reaches the settings here, so clearing has to go through
        // removeMsisdn.
        if (!msisdn.isNullOrEmpty()) {
            MccServiceSettings.setMsisdn(context, msisdn)
        }
    }

    /**
     * Cancels all scheduled work and stops the service.
     */
    @JvmStatic
    fun stopAptus(context: Context) {
        // Scheduled work is cancelled first, then the service is stopped.
        WorkScheduler.cancelAllWork(context)
        context.stopService(Intent(context, MccService::class.java))
    }
}
