/*
 * Declares location operations: adding and removing a GPS status listener and reading its status,
 * location update requests with removal by listener, the last known location per provider, and
 * provider listing and enabled checks.
 */
package com.tm.platform.services;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;

import java.util.List;

public interface LocationProxy {
    void addGpsStatusListener(GpsStatus.Listener listener);
    void removeGpsStatusListener(GpsStatus.Listener listener);
    void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener);
    void removeUpdates(LocationListener listener);
    GpsStatus getGpsStatus(GpsStatus gpsStatus);
    Location getLastKnownLocation(String name);

    boolean isProviderEnabled(String provider);

    List<String> getProviders();
}
