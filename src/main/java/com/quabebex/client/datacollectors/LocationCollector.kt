/*
 * Fetches the device location from the fused location provider and hands the result to a pair of
 * callbacks, either as a fresh high-accuracy fix or as the cached last fix. Both methods check
 * fine-location permission first. If it is missing they report a SecurityException and never call
 * the provider. Otherwise they attach listeners to the returned Task. A non-null location goes to
 * the success callback, and a null result or a task failure goes to the failure callback as a
 * wrapped Exception. Only the permission failure is delivered before the method returns; the other
 * outcomes arrive later through the Task listeners.
 */
package com.quabebex.client.datacollectors

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location

import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task

class LocationCollector(private val context: Context) {
    /**
     * One client is created per collector and shared by both methods.
     */
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * The missing-permission lint warning is suppressed because the explicit check below returns
     * before the provider is ever called.
     */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(
        successCallback: (Location?) -> Unit,
        failureCallback: (Exception) -> Unit
    ) {
        // The token is only handed to the request and nothing here cancels it, so the request runs
        // until the provider finishes it.
        val cancellationTokenSource = CancellationTokenSource()

        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The failure is reported through the callback instead of being thrown, so callers
            // handle a denied permission like any other failure; the return keeps the provider
            // from being called without permission.
            failureCallback(SecurityException("Permission ACCESS_FINE_LOCATION is not granted"))
            return
        }

        val locationTask: Task<Location> = fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            cancellationTokenSource.token
        )

        locationTask
            .addOnSuccessListener { location ->
                if (location != null) {
                    successCallback(location)
                } else {
                    // A null fix counts as a failure, so successCallback is never given null even
                    // though its parameter type allows it.
                    failureCallback(Exception("Received null location - device may have location services disabled."))
                }
            }
            .addOnFailureListener { exception ->
                failureCallback(Exception("Failed to fetch current location: ${exception.message}", exception))

            }
    }

    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(
        successCallback: (Location?) -> Unit,
        failureCallback: (Exception) -> Unit
    ) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            failureCallback(SecurityException("Permission ACCESS_FINE_LOCATION is not granted"))
            return
        }

        // lastLocation returns a cached fix without requesting a new one, so it can be older than
        // a getCurrentLocation result.
        val task: Task<Location> = fusedLocationClient.lastLocation

        task
            .addOnSuccessListener { location ->
                if (location != null) {
                    successCallback(location)
                } else {
                    // This follows the same rule as getCurrentLocation, where a null result goes
                    // to the failure callback.
                    failureCallback(
                        Exception("No last known location available. Device may have location services disabled or has never recorded location.")
                    )
                }
            }
            .addOnFailureListener { exception ->
                failureCallback(Exception("Failed to fetch last known location: ${exception.message}", exception))
            }
    }
}
