/*
 * Obtains device locations from the Play services fused provider and passes each non-null fix to
 * the SDK's own LocationCallback. One requestLocation call starts three independent sources: the
 * cached last location, a one-shot balanced-power current location and a stream of high-accuracy
 * updates, so the callback may run several times and in no fixed order. The Play services callback
 * for the stream is kept in a field so stopLocationUpdates can unregister it later.
 */
package com.obrazo.sdk.utils.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;

public class FusedLocationClient {

    public final FusedLocationProviderClient fusedLocationProviderClient;
    public com.google.android.gms.location.LocationCallback locationCallback;

    public FusedLocationClient(Context context) {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Updates use minTime as the interval, end after durationMillis and skip moves under
     * minDistance metres, arriving on the calling thread's Looper; no permission check is made
     * here and anything thrown during setup is swallowed, so a failure just yields no callbacks.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(long minTime, float minDistance, long durationMillis, LocationCallback callback) {
        try {
            Task<Location> lastLocationTask = fusedLocationProviderClient.getLastLocation();

            lastLocationTask.addOnSuccessListener(location -> deliverLocation(callback, location));

            // Passing null as the cancellation token means this one-shot request cannot be
            // cancelled from here.
            Task<Location> currentLocationTask = fusedLocationProviderClient.getCurrentLocation(
                    Priority.PRIORITY_BALANCED_POWER_ACCURACY, null);

            currentLocationTask.addOnSuccessListener(location -> deliverCurrentLocation(callback, location));

            LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, minTime)
                    .setDurationMillis(durationMillis)
                    .setMinUpdateDistanceMeters(minDistance)
                    .build();

            // Replaces any earlier callback in the field, so only the latest registration is held
            // for stopLocationUpdates.
            locationCallback = new com.google.android.gms.location.LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        callback.onLocation(location);
                    }
                    super.onLocationResult(locationResult);
                }
            };

            fusedLocationProviderClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.myLooper()
            );
        } catch (Exception ignore) {
        }
    }

    public static void deliverLocation(LocationCallback callback, Location location) {
        if (location != null) {
            callback.onLocation(location);
        }
    }

    public static void deliverCurrentLocation(LocationCallback callback, Location location) {
        if (location != null) {
            callback.onLocation(location);
        }
    }

    /**
     * Clearing the field makes a second call do nothing; the last-location and current-location
     * requests are not affected.
     */
    public void stopLocationUpdates() {
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }
}
