/*
 * Singleton that switches location requests into and out of an active mode. startActivity marks
 * the object active, cancels SHED_LOC_REQ work, then passes the given request to
 * StartupWork.scheduleLocReq. endActivity schedules an indefinite request built from the main
 * config and clears the active flag. Both methods are @Synchronized on the object, so a start and
 * an end never interleave. A start while already active returns without doing anything. Unless the
 * caller asks for async, the cancel steps block up to their timeout.
 */
package io.vallelin.locs.utils

import android.app.PendingIntent
import android.content.Context
import androidx.work.WorkManager
import com.google.android.gms.location.LocationRequest
import com.google.common.util.concurrent.ListenableFuture
import io.vallelin.locs.models.Duration
import io.vallelin.locs.models.IDuration
import io.vallelin.locs.work.event.WorkEvent
import io.vallelin.locs.work.workers.startup.StartupWork
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object ActivityHelper {

    @Volatile
    private var shouldPreventLocReqWork: Boolean? = null
    @Volatile
    var shouldNotPreventLocReqWork: Boolean = isFalseOrNull(shouldPreventLocReqWork)

    private var isActive: Boolean = false

    @Throws(
        InterruptedException::class,
        ExecutionException::class,
        TimeoutException::class
    )
    /**
     * Waits for the result only when isAsync is false, for at most the given duration. Otherwise
     * the future keeps running and its result or failure is never seen here.
     */
    private fun <T> ListenableFuture<T>.getIfNotAsync(
        isAsync: Boolean,
        duration: IDuration
    ) {
        if (!isAsync) {
            get(duration.duration, duration.timeUnit)
        }
    }

    @Throws(
        InterruptedException::class,
        ExecutionException::class,
        TimeoutException::class
    )
    fun cancelAndPreventAllLocRequestWork(
        isAsync: Boolean = false,
        timeout: IDuration = Duration(10L, TimeUnit.SECONDS)
    ) {

        preventLocRequestWork()

        // Both the one-time and periodic form of the tag are cancelled, each by tag and as a
        // unique work name, so work enqueued either way is stopped.
        listOf(
            WorkEvent.SHED_LOC_REQ.name.asOneTimeWorkType(),
            WorkEvent.SHED_LOC_REQ.name.asPeriodicWorkType()
        ).forEach { tag ->

            val workManager = WorkManager.getInstance()

            workManager
                .cancelAllWorkByTag(tag)
                .result
                .getIfNotAsync(isAsync, timeout)

            workManager
                .cancelUniqueWork(tag)
                .result
                .getIfNotAsync(isAsync, timeout)

        }

    }

    fun changeLocationUpdates(
        context: Context,
        locationRequest: LocationRequest,
        timeout: IDuration = Duration(10L, TimeUnit.SECONDS)
    ) {
        StartupWork.scheduleLocReq(
            context = context,
            locationRequest = locationRequest,
            timeout = timeout
        )
    }

    @Synchronized
    fun endActivity(context: Context) {
        shouldPreventLocReqWork = false
        changeLocationUpdates(
            context,
            MainConfigUtil.createIndefiniteLocationRequestSettings(
                MainConfigUtil.provideMainConfig(context)
            ).locationRequest
        )
        isActive = false
    }

    fun preventLocRequestWork() {
        shouldPreventLocReqWork = false
    }

    fun providePendingIntentForLocationUpdates(context: Context): PendingIntent {
        return FLPHelper.getPendingIntentForLocationUpdates(context = context)
    }

    fun isActive() = isActive

    @Synchronized
    @Throws(
        InterruptedException::class,
        ExecutionException::class,
        TimeoutException::class
    )
    fun startActivity(
        context: Context,
        locationRequest: LocationRequest,
        isAsync: Boolean = false,
        cancelWorkTagTimeout: IDuration = Duration(10L, TimeUnit.SECONDS),
        locationRequestTimeout: IDuration = Duration(10L, TimeUnit.SECONDS)
    ) {

        // Later starts are ignored until endActivity clears the flag, so work is not cancelled and
        // rescheduled twice.
        if (isActive) {
            return
        }

        isActive = true

        // Existing loc-request work is cancelled before the new request is scheduled.
        cancelAndPreventAllLocRequestWork(isAsync, cancelWorkTagTimeout)

        changeLocationUpdates(
            context,
            locationRequest,
            locationRequestTimeout
        )

    }

}
