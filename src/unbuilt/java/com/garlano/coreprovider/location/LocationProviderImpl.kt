/*
 * Turns fused location provider tasks into suspending calls that return Result<Location?>. Both
 * entry points first check LocationProvider.hasLocationPermission and return Result.failure
 * without touching the provider when it fails. Small private classes act as the task listeners.
 * Success callbacks resume the waiting coroutine with the converted location, or with
 * success(null) when the provider has none. Failure listeners resume it with the task's exception,
 * so those errors are thrown to the caller rather than wrapped in a Result. Only the
 * current-location request is cancellable; cancelling it cancels its task through a
 * CancellationTokenSource.
 */
package com.garlano.coreprovider.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class LocationProviderImpl(private val context: Context) : LocationProvider {

    /**
     * suspendCoroutine is not cancellable, so a cancelled caller still waits until the
     * last-known-location task finishes.
     */
    @SuppressLint("MissingPermission")
    override suspend fun getLastLocation(): Result<Location?> {
        if (!LocationProvider.hasLocationPermission(context)) {
            return Result.failure(missingPermissionException())
        }
        return suspendCoroutine { continuation ->
            LocationServices.getFusedLocationProviderClient(context).lastLocation
                .addOnSuccessListener(LastLocationCallback(continuation))
                .addOnFailureListener(LastLocationFailureListener(continuation))
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun getCurrentLocation(
        currentLocationTimeoutMs: Long,
        currentLocationMaxAgeMs: Long
    ): Result<Location?> {

        if (!LocationProvider.hasLocationPermission(context)) {
            return Result.failure(missingPermissionException())
        }

        // Uses balanced power priority, with granularity matching whichever location permission is
        // granted; a cached fix older than currentLocationMaxAgeMs is not returned.
        val currentLocationRequest: CurrentLocationRequest = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
            .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
            .setMaxUpdateAgeMillis(currentLocationMaxAgeMs)
            .build()

        return suspendCancellableCoroutine { continuation ->
            val cancellationTokenSource = CancellationTokenSource()
            LocationServices.getFusedLocationProviderClient(context)
                .getCurrentLocation(currentLocationRequest, cancellationTokenSource.token)
                .addOnSuccessListener(
                    CurrentLocationCallback(continuation)
                )
                .addOnFailureListener(
                    CurrentLocationFailureListener(continuation)
                )
            // Ties the coroutine to the task: cancelling the coroutine cancels the pending
            // location request through its token.
            continuation.invokeOnCancellation(
                CancellationHandler(cancellationTokenSource)
            )
        }

    }

    /**
     * Adapts the lastLocation task's success callback to the plain continuation; null from the
     * provider becomes Result.success(null).
     */
    private class LastLocationCallback(private val continuation: Continuation<Result<Location?>>)
        : (Location?) -> Unit {

        override fun invoke(location: Location?) {
            onLocationResult(location)
        }

        fun onLocationResult(location: Location?) {
            continuation.resume(Result.success(location?.let { convertLocation(it) }))
        }

    }

    /**
     * Same adaptation for the cancellable continuation used by getCurrentLocation.
     */
    private class CurrentLocationCallback(private val continuation: CancellableContinuation<Result<Location?>>)
        : (Location?) -> Unit {

        override fun invoke(location: Location?) {
            onLocationResult(location)
        }

        fun onLocationResult(location: Location?) {
            continuation.resume(Result.success(location?.let { convertLocation(it) }))
        }

    }

    /**
     * Cancels the token on any coroutine cancellation, whatever the cause.
     */
    private class CancellationHandler(private val cancellationTokenSource: CancellationTokenSource)
        : (Throwable?) -> Unit {

        override fun invoke(cause: Throwable?) {
            onCancellation(cause)
        }

        fun onCancellation(cause: Throwable?) {
            cancellationTokenSource.cancel()
        }

    }

    /**
     * Makes getLastLocation throw the task's exception instead of returning a failed Result.
     */
    private class LastLocationFailureListener(private val continuation: Continuation<Result<Location?>>)
        : OnFailureListener {

        override fun onFailure(e: Exception) {
            this.continuation.resumeWithException(e)
        }

    }

    /**
     * Makes getCurrentLocation throw the task's exception in the same way.
     */
    private class CurrentLocationFailureListener(private val continuation: CancellableContinuation<Result<Location?>>)
        : OnFailureListener {

        override fun onFailure(e: Exception) {
            continuation.resumeWithException(e)
        }

    }

}
