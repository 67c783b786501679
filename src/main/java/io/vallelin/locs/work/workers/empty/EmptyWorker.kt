package io.vallelin.locs.work.workers.empty

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import timber.log.Timber as XLog

/**
 * A Worker that only logs that it ran and reports success.
 */
class EmptyWorker(context: Context, workerParameters: WorkerParameters)
    : Worker(context, workerParameters) {


    override fun doWork(): Result {
        XLog.Forest.i("EmptyWorker.doWork()")
        // Always returns success, so WorkManager never retries this worker or marks it failed.
        return Result.success()
    }


}
