/*
 * Stops location delivery, cancels the SDK's work and then checks whether anything is still
 * scheduled. shutdown only wraps shutdownForResult and passes its result to a callback.
 * shutdownForResult removes the fused-provider updates tied to the location pending intent, stops
 * any in-memory updater, and waits up to the given duration for the removal task. It then cancels
 * all tagged work and reads back the work tagged "xworkInfoTag". The outcome goes both to
 * AndroidValleLinStatusHelper and, as a Status, to the caller.
 */
package io.vallelin.locs.work.workers.init

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import io.vallelin.locs.common.utils.SafeActionUtils
import io.vallelin.locs.initialize.AndroidValleLinStatusHelper
import io.vallelin.locs.location.InMemLocationUpdater
import io.vallelin.locs.models.Duration
import io.vallelin.locs.state.base.TasksHelper
import io.vallelin.locs.utils.FLPHelper
import io.vallelin.locs.utils.JobSchedulerHelper
import io.vallelin.locs.utils.SharedPrefsHolder
import io.vallelin.locs.utils.WorkManagerUtils
import timber.log.Timber as XLog
import java.util.concurrent.TimeUnit

/** An object for safe work (such as stopping location updates). */
object WorkUtils {

    /**
     * Shuts down and passes the resulting status to [callback].
     */
    fun shutdown(context: Context,
                 fusedLocationProviderClient: FusedLocationProviderClient =
                     LocationServices.getFusedLocationProviderClient(context),
                 duration: Duration = Duration(60L, TimeUnit.SECONDS),
                 callback: ShutdownCallback) {
        // The callback runs on the calling thread, after shutdownForResult has returned.
        callback.onShutdown(shutdownForResult(context, fusedLocationProviderClient, duration))
    }

    /**
     * Stops location updates, cancels all SDK work and reports whether any workers remain scheduled.
     */
    fun shutdownForResult(context: Context,
                          fusedLocationProviderClient: FusedLocationProviderClient =
                              LocationServices.getFusedLocationProviderClient(context),
                          duration: Duration = Duration(60L, TimeUnit.SECONDS)):
    ShutdownCallback.Status {

        // Starts as FAILED, so if the guarded block ends before any branch assigns status, the
        // method still returns FAILED.
        var status: ShutdownCallback.Status = ShutdownCallback.Status.FAILED

        val task: Task<Void> = fusedLocationProviderClient
            .removeLocationUpdates(FLPHelper.getPendingIntentForLocationUpdates(context))
        // The in-memory updater is stopped separately from the fused provider; when INSTANCE is
        // null, nothing is stopped here.
        InMemLocationUpdater.INSTANCE?.stopLocationUpdates()
        // Success or failure of the removal task is only logged, and cancelling work goes ahead
        // either way. The 60-second default duration serves both as this wait and as the later
        // WorkManager limits.
        TasksHelper
            .awaitTask(
                task = task,
                timeoutInMillis = duration.duration,
                onSuccess = {
                    XLog.Forest.i("successfully stopped location updates")
                },
                onFailure = { throwable ->
                    XLog.Forest.w("awaiting task threw exception = $throwable")
                })

        // Cancelling and verifying run inside SafeActionUtils.tryCatchThrowable, so status holds
        // whatever was last assigned when the action ends early.
        SafeActionUtils.tryCatchThrowable(action = {
            val sharedPrefsHolder = SharedPrefsHolder(context)
            WorkManagerUtils.cancelAllValleLinWork(
                sharedPrefsHolder = sharedPrefsHolder,
                xWorkerTimeoutLimit = duration,
                workerTags = JobSchedulerHelper.provideAllTags())
            if (WorkManagerUtils.workManagerIsInitialized()) {
                val listenableFuture: ListenableFuture<List<WorkInfo>> = WorkManager
                    .getInstance()
                    .getWorkInfosByTag("xworkInfoTag")

                val result = WorkManagerUtils.getSafely(listenableFuture, duration.duration, duration.timeUnit)
                // A null from getSafely becomes an empty list, which the next check counts as a
                // successful shutdown.
                val workInfoList = result ?: emptyList<WorkInfo>()

                if (workInfoList.isEmpty()) {
                    AndroidValleLinStatusHelper.sucessfullyShutdown()
                    status = ShutdownCallback.Status.SUCCEEDED
                } else {
                    AndroidValleLinStatusHelper
                        .failedToShutdown(", there are still Workers scheduled after cancelling them synchronously.")
                    status = ShutdownCallback.Status.FAILED
                }

            } else {
                AndroidValleLinStatusHelper
                    .failedToShutdown(", WorkManager is somehow not initialized, even though we're in a Worker right now.")
                status = ShutdownCallback.Status.FAILED
            }
        })

        // SUCCEEDED is returned only when WorkManager is initialized and the tag lookup yields no
        // WorkInfo.
        return status
    }


}
