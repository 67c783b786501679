/*
 * Reads device location through the fused location provider client from Google Play services,
 * turning its task callbacks into suspend calls that return Result values. Both methods first
 * check that fine and coarse permissions are granted and return a SecurityException failure
 * otherwise. Task failures are instead thrown to the caller through resumeWithException. Found
 * locations are reduced to latitude and longitude, and a null fix becomes a successful null.
 */
package com.garlano.coreprovider.location

import android.Manifest
import android.content.Context
import android.location.Location
import androidx.annotation.RequiresPermission
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

class FusedLocationProvider(private val context: Context) : CurrentLocationProvider {

    @RequiresPermission(value = Manifest.permission.ACCESS_FINE_LOCATION)
    override suspend fun getLastLocation(): Result<LocationValue?> {
        // The annotation enforces nothing at runtime, so this check returns a failure before any
        // client call is made.
        if (!CurrentLocationProvider.hasLocationPermission(context)) return Result.failure(missingPermissionException())
        // Not cancellable: a cancelled caller stays suspended until the task reports back.
        return suspendCoroutine { continuation ->
            LocationServices.getFusedLocationProviderClient(context)
                .lastLocation
                .addOnSuccessListener { location ->
                    continuation.resume(Result.success(location?.let { mapLocation(it) }))
                }
                .addOnFailureListener { exception -> continuation.resumeWithException(exception) }
        }
    }

    @RequiresPermission(value = Manifest.permission.ACCESS_FINE_LOCATION)
    override suspend fun getCurrentLocation(timeoutMillis: Long, maxUpdateAgeMillis: Long): Result<LocationValue?> {
        if (!CurrentLocationProvider.hasLocationPermission(context)) return Result.failure(missingPermissionException())

        // A cached fix up to maxUpdateAgeMillis old (ten minutes by default) may be returned, and
        // granularity follows whichever permission level is granted.
        val currentLocationRequest = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
            .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
            .setMaxUpdateAgeMillis(maxUpdateAgeMillis)
            .build()

        return suspendCancellableCoroutine { continuation ->
            val cancellationTokenSource = CancellationTokenSource()

            LocationServices.getFusedLocationProviderClient(context)
                .getCurrentLocation(currentLocationRequest, cancellationTokenSource.token)
                .addOnSuccessListener { location ->
                    continuation.resume(Result.success(location?.let { mapLocation(it) }))
                }
                .addOnFailureListener { exception -> continuation.resumeWithException(exception) }

            // Cancelling the coroutine cancels the token, so the pending location request is
            // abandoned.
            continuation.invokeOnCancellation { cancellationTokenSource.cancel() }
        }
    }
}

private fun mapLocation(location: Location) = LocationValue(location.latitude, location.longitude)

private fun missingPermissionException() = SecurityException("Location permission not granted")
