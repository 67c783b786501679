/*
 * Wraps the system LocationManager behind LocationProxy, fetching it from the context on first use
 * and caching it. Queries fall back to null, false or an empty provider list when the service is
 * unavailable, and listener calls become no-ops. Listeners given to requestLocationUpdates or
 * addGpsStatusListener are removed by passing the same object to removeUpdates or
 * removeGpsStatusListener.
 */
package com.tm.device2;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.tm.platform.services.LocationProxy;

import java.util.ArrayList;
import java.util.List;

public final class LocationAccess implements LocationProxy
{

    private LocationManager locationManager = null;
    private Context context = null;

    LocationAccess(Context context)
    {
        this.context = context;
    }

    /**
     * A null lookup is not cached, so it is retried on the next call.
     */
    private LocationManager getLocationManager()
    {
        if (locationManager == null)
        {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    @Override
    public GpsStatus getGpsStatus(GpsStatus status)
    {
        if (getLocationManager() != null)
        {
            // Passing a GpsStatus lets the platform fill in that object and return it, while null
            // asks the platform for a new one.
            return locationManager.getGpsStatus(status);
        }
        return null;
    }

    @Override
    public boolean isProviderEnabled(String provider)
    {
        // Short-circuit evaluation means isProviderEnabled is only reached when the manager
        // exists.
        return ((getLocationManager() != null) && locationManager.isProviderEnabled(provider));
    }

    @Override
    public Location getLastKnownLocation(String provider)
    {
        if (getLocationManager() != null)
        {
            return locationManager.getLastKnownLocation(provider);
        }
        return null;
    }

    @Override
    public List<String> getAllProviders()
    {
        if (getLocationManager() != null)
        {
            return locationManager.getAllProviders();
        }
        return new ArrayList<>();
    }

    @Override
    public void addGpsStatusListener(android.location.GpsStatus.Listener listener)
    {
        if (getLocationManager() != null)
        {
            locationManager.addGpsStatusListener(listener);
        }
    }

    @Override
    public void removeUpdates(LocationListener locationListener)
    {
        if (getLocationManager() != null)
        {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener)
    {
        if (getLocationManager() != null)
        {
            // minTime in milliseconds and minDistance in meters are passed through unchanged.
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    @Override
    public void removeGpsStatusListener(android.location.GpsStatus.Listener status)
    {
        if (getLocationManager() != null)
        {
            locationManager.removeGpsStatusListener(status);
        }
    }

}
