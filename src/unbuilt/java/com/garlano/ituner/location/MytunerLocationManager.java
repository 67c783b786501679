/*
 * Obtains the device location through the Google Play services fused provider and keeps it in
 * preferences. Callers start with triggerLocationUpdate from an Activity or Fragment. Without both
 * location permissions it requests them with REQUEST_CODE, and the host forwards the result to
 * onRequestPermissionsResult, which records the request time and, when the first result is
 * granted, retries the update and notifies XmodeWrapper. With permission, a GoogleApiClient
 * connects, writes the last known coordinates as strings, sends a location-updated event and
 * disconnects. getLatitude and getLongitude read those strings back, falling back to IP-based
 * values.
 */
package com.garlano.ituner.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.garlano.xmode.XmodeWrapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class MytunerLocationManager {

    /**
     * Matched in onRequestPermissionsResult to pick out this class's own permission request.
     */
    public static final int REQUEST_CODE = 4196;
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Returns 0 when no request was recorded; updateLastRequestTimestamp writes the value in
     * milliseconds.
     */
    public static long getLastRequestTimestamp() {
        return Preferences.getLongSetting(R.string.pref_key_location_last_timestamp, 0);
    }

    /**
     * Prefers the device latitude and uses the IP-based one only when none is stored; returns null
     * when neither exists or a parse fails, and a bad device value returns null without trying the
     * IP value.
     */
    public static Double getLatitude() {
        try {
            String lat = Preferences.getStringSetting(R.string.pref_key_location_latitude, null);
            if (lat != null) return Double.parseDouble(lat);
            lat = Preferences.getStringSetting(R.string.pref_key_location_ip_latitude, null);
            if (lat != null) return Double.parseDouble(lat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup order and failure rules as getLatitude, applied to longitude.
     */
    public static Double getLongitude() {
        try {
            String lon = Preferences.getStringSetting(R.string.pref_key_location_longitude, null);
            if (lon != null) return Double.parseDouble(lon);
            lon = Preferences.getStringSetting(R.string.pref_key_location_ip_longitude, null);
            if (lon != null) return Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    private static boolean hasPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array skips everything, including the timestamp; grantResults[0]
        // corresponds to the coarse location entry, which comes first in PERMISSIONS.
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            updateLastRequestTimestamp();
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                triggerLocationUpdate(activity);
            }
        }
        if(requestCode == REQUEST_CODE && grantResults.length > 0){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                XmodeWrapper.updatedLocationStatus(activity);
            }
        }
    }

    /**
     * ORs the rationale check over every given permission, so one true result is enough.
     */
    private static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        boolean result = false;

        for (String permission : permissions) {
            result |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }

        return result;
    }

    /**
     * Either requests permissions, whose result arrives later through onRequestPermissionsResult,
     * or fetches the location right away.
     */
    public static void triggerLocationUpdate(Activity activity) {
        if (!hasPermission(activity)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        } else {
            triggerUpdateInternal(activity);
        }
    }

    public static void triggerLocationUpdate(Fragment fragment) {
        if (!hasPermission(fragment.getContext())) {
            fragment.requestPermissions(PERMISSIONS, REQUEST_CODE);
        } else {
            triggerUpdateInternal(fragment.getContext());
        }
    }

    private static void triggerUpdateInternal(Context context) {
        // A new client is built on each call, and each one disconnects itself after it connects or
        // is suspended.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // Permission is checked again because this callback runs later, after the
                // connection completes.
                if (hasPermission(context)) {
                    // getLastLocation can return null when no fix is available; nothing is then
                    // stored and no event is sent.
                    Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    if (location != null) {
                        // Stored as text by string concatenation, so getLatitude and getLongitude
                        // parse it back with Double.parseDouble.
                        PreferencesHelpers.setStringSetting(context, R.string.pref_key_location_latitude, location.getLatitude() + "");
                        PreferencesHelpers.setStringSetting(context, R.string.pref_key_location_longitude, location.getLongitude() + "");
                        EventsHelper.sendEvent(context, "com.garlano.mytuner.location.LOCATION_UPDATED");
                    }
                }
                googleApiClient.disconnect();
            }

            @Override
            public void onConnectionSuspended(int i) {
                googleApiClient.disconnect();
            }
        });
        googleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {

            }
        });

        // Connecting is asynchronous, so this method returns before any location is stored.
        googleApiClient.connect();
    }

    private static void updateLastRequestTimestamp() {
        long timestamp = System.currentTimeMillis();
        Preferences.setLongSetting(R.string.pref_key_location_last_timestamp, timestamp);
    }
}
