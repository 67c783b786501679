/*
 * Keeps one periodic WorkManager job running HeartbeatWorker, with its interval worked out from
 * the remote heartbeat config and the current network type. The object registers itself with
 * ConfigSource and NetworkMonitor when it is first initialized. After that, it reschedules when
 * the resolved interval changes or when onStarted fires, but only once Draderia is started. Every
 * schedule call enqueues under the same unique name with the UPDATE policy, so repeated calls
 * replace one job rather than adding more. cancel removes that job by the same name.
 */
package io.draderia.sdk

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import io.draderia.sdk.scheduling.workers.HeartbeatWorker
import java.util.concurrent.TimeUnit

object HeartbeatScheduler : ConfigSource.ConfigListener, NetworkMonitor.NetworkListener {

    private val constraints: Constraints =
            Constraints.Builder()
                    .setRequiresBatteryNotLow(true)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

    /**
     * Listeners exist only after this object is first touched, so config or network events before
     * that point never reach it.
     */
    init {
        ConfigSource.addListener(this)
        NetworkMonitor.addListener(this)
    }

    val intervalMinutes: Long
        get() = resolveIntervalMinutes(heartbeatConfig)

    val intervalMillis: Long
        get() = TimeUnit.MINUTES.toMillis(intervalMinutes)

    override fun onConfigChanged(old: RemoteConfig2?, new: RemoteConfig2) {
        if (!Draderia.isStarted()) return
        // Both intervals are resolved against the current network type, so only a change in the
        // effective value reschedules. For example, on cellular, going from interval 45 to
        // intervalMobile 45 resolves to 45 both times, and nothing is enqueued.
        val oldInterval = resolveIntervalMinutes(old?.heartbeatConfig)
        val newInterval = resolveIntervalMinutes(new.heartbeatConfig)
        if (oldInterval == newInterval) return

        schedule(Draderia.context)
    }

    override fun onStarted() {
        if (!Draderia.isStarted()) return
        schedule(Draderia.context)
    }

    private val heartbeatConfig: HeartbeatConfig?
        get() = ConfigSource.config?.heartbeatConfig

    private val isCellularNetwork: Boolean
        get() = NetworkMonitor.networkType == NetworkType2.CELLULAR

    /**
     * On cellular, intervalMobile wins, then interval, then 60. For example, interval 20 with no
     * intervalMobile gives 20. Elsewhere, intervalMobile is ignored and the fallback is 30.
     */
    private fun resolveIntervalMinutes(config: HeartbeatConfig?): Long {
        if (isCellularNetwork) {
            return config?.intervalMobile ?: config?.interval ?: 60L
        }
        return config?.interval ?: 30L
    }

    fun schedule(context: Context) {
        // If no WorkManager is available, the call does nothing and logs nothing.
        val workManager = WorkManagerProvider.workManager(context) ?: return
        val request =
                PeriodicWorkRequest.Builder(HeartbeatWorker::class.java, intervalMinutes, TimeUnit.MINUTES)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .setInitialDelay(10, TimeUnit.SECONDS)
                        .build()
        // UPDATE changes the existing job's interval in place instead of cancelling it and
        // enqueueing a new one.
        workManager.enqueueUniquePeriodicWork(
                "io.draderia.sdk.heartbeat",
                ExistingPeriodicWorkPolicy.UPDATE,
                request
        )
        DraderiaLog.d("HeartbeatScheduler: scheduled every ${intervalMinutes}min")
    }

    fun cancel(context: Context) {
        val workManager = WorkManagerProvider.workManager(context) ?: return
        workManager.cancelUniqueWork("io.draderia.sdk.heartbeat")
        DraderiaLog.d("HeartbeatScheduler: cancelled")
    }
}
