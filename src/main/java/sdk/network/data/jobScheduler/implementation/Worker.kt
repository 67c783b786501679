package sdk.network.data.jobScheduler.implementation

import android.content.Context

/**
 * One unit of background work run by [WorkerService] (WorkManagerLite). Subclasses need a constructor
 * taking only a Context; the service makes them by reflection.
 */
abstract class Worker(protected val context: Context) {

    abstract suspend fun doWork(): Result

    sealed class Result {
        object Success : Result()
        object Failure : Result()
    }
}
