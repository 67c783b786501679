/*
 * Adapts the fused location client to XLocationProvider. startLocationUpdates wraps an
 * XLocationCallback in a LocationCallback, stores the pair in callbacks and registers the wrapper.
 * stopLocationUpdates looks that wrapper up again to unregister it. Both calls block the calling
 * thread in Tasks.await until the client's task completes, so they must not be called from the
 * main thread.
 */
package io.vallelin.locs.location.flp

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import io.vallelin.locs.location.base.XLocationAvailabilityImp
import io.vallelin.locs.location.base.XLocationCallback
import io.vallelin.locs.location.base.XLocationProvider
import io.vallelin.locs.location.base.XLocationRequest
import io.vallelin.locs.location.base.XLocationResultImp
import java.util.concurrent.ExecutionException

class FusedLocationProvider(

        private val context: Context,
        private val delegate: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
) : XLocationProvider<Void> {

    /**
     * Keyed by the caller's callback so stop can pass the client the same wrapper object;
     * registering the same XLocationCallback again overwrites the stored wrapper.
     */
    val callbacks: MutableMap<XLocationCallback, LocationCallback> = mutableMapOf()

    @SuppressLint("MissingPermission")
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun startLocationUpdates(xLocationRequest: XLocationRequest,
                                      xLocationCallback: XLocationCallback, looper: Looper): Task<Void> {
        val locationCallback: LocationCallback = object : LocationCallback() {

            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                // A null availability is reported as unavailable.
                xLocationCallback.onLocationAvailability(XLocationAvailabilityImp(locationAvailability?.isLocationAvailable ?: false))
            }

            override fun onLocationResult(locationResult: LocationResult?) {

                val xLocationResultImp: XLocationResultImp =
                        locationResult?.run {

                            // Null entries are dropped from the list, while lastLocation is passed
                            // through unchanged.
                            XLocationResultImp(locations.filterNotNull(), lastLocation)

                        } ?: run {
                            // A null result becomes an empty list with a null lastLocation.
                            XLocationResultImp()
                        }

                xLocationCallback.onLocationResult(xLocationResultImp)
            }
        }

        callbacks[xLocationCallback] = locationCallback
        val task: Task<Void> = delegate.requestLocationUpdates(
                xLocationRequest.toFusedLocationRequest(),
                locationCallback, looper)
        // Blocks until the request has been registered
        Tasks.await(task)
        // The returned task has already completed; if registration failed, await throws
        // ExecutionException instead of returning.
        return task
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun stopLocationUpdates(xLocationCallback: XLocationCallback): Task<Void> {
        // A callback that was never registered yields null here, and that null is passed on to
        // removeLocationUpdates.
        val callback: LocationCallback? = callbacks[xLocationCallback]
        callbacks.remove(xLocationCallback)
        val task: Task<Void> = delegate.removeLocationUpdates(callback)
        Tasks.await(task)
        return task
    }
}
