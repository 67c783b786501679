/*
 * Manages location permission and the coordinates stored for the device. Permission checks and
 * requests go through ActivityCompat or the Fragment API. Once a location permission is held,
 * triggerUpdatePhysicalLocation or updateGpsLocationAndWait gets a fix from LocationProvider.
 * saveLocation then writes latitude and longitude as strings to shared preferences and sends a
 * broadcast. The getters read those strings back, preferring the GPS pair and falling back to the
 * network pair.
 */
package com.garlano.ituner.location

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garlano.coreprovider.location.CoreLocation
import com.garlano.coreprovider.location.LocationProvider
import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.PrefKeys
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object MytunerLocationManager {
    /**
     * Both permissions are requested together, and holding either one counts as having location
     * permission.
     */
    @JvmField
    val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION)

    val application: Application get() = MyApplication.getInstance()

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        // find stops at the first granted permission, so coarse alone makes this return true.
        val result = LOCATION_PERMISSIONS.find { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        return result != null
    }

    @JvmStatic
    fun shouldShowPermissionRationale(activity: Activity): Boolean {
        // True only while no location permission is held and the system reports that a rationale
        // is due for at least one of the two.
        return !hasLocationPermission(activity) && LOCATION_PERMISSIONS.find { permission ->
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) == true
        } != null
    }

    @JvmStatic
    fun requestLocationPermission(activity: Activity, requestCode: Int) {
        // When permission is already held, no dialog is shown and a location refresh starts at
        // once.
        if (!hasLocationPermission(activity)) {
            ActivityCompat.requestPermissions(
                activity,
                LOCATION_PERMISSIONS,
                requestCode
            )
        } else {
            triggerUpdatePhysicalLocation(activity)
        }
    }

    @JvmStatic
    fun requestLocationPermission(fragment: Fragment, requestCode: Int) {
        val context = fragment.requireContext()
        if (!hasLocationPermission(context)) {
            fragment.requestPermissions(
                LOCATION_PERMISSIONS,
                requestCode
            )
        } else {
            triggerUpdatePhysicalLocation(context)
        }
    }

    fun onRequestPermissionsResult(activity: Activity, permissions: Array<out String>, grantResults: IntArray) {
        var allowLocation = false
        var anyFound = false

        // return@forEach only skips to the next permission and does not stop the loop. Example:
        // permissions [COARSE, FINE] with grants [DENIED, GRANTED] sets both anyFound and
        // allowLocation.
        LOCATION_PERMISSIONS.forEach { requiredPermission ->
            val index = permissions.indexOf(requiredPermission)
            if (index != -1) {
                anyFound = true
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    allowLocation = true
                    return@forEach
                }
            }
        }
        // The time is recorded whenever a location permission appears in the result, even a denied
        // one. A result without these permissions changes nothing.
        if (anyFound) { //Were processed
            saveLastUpdateTime()

            if (allowLocation) {
                triggerUpdatePhysicalLocation(activity)
            }
        }
    }

    fun saveLastUpdateTime() {
        val currentTimeInMillis = System.currentTimeMillis()
        PrefsHelper.putLong(application, PrefKeys.PREF_KEY_LAST_LOCATION_UPDATE, currentTimeInMillis)
    }

    private fun saveLocation(context: Context, location: CoreLocation) {
        PrefsHelper.editPrefs(context) { editor: SharedPreferences.Editor ->
            editor.putString(context.getString(PrefKeys.PREF_KEY_GPS_LATITUDE), location.latitude.toString())
            editor.putString(context.getString(PrefKeys.PREF_KEY_GPS_LONGITUDE), location.longitude.toString())
        }

        BroadcastHelper.sendBroadcast(context, "com.garlano.mytuner.location.LOCATION_UPDATED")
    }

    fun triggerUpdatePhysicalLocation(context: Context) {
        // This is fire-and-forget on GlobalScope: the caller gets no result, and no lifecycle
        // bounds the coroutine.
        GlobalScope.launch(Dispatchers.b()) {
            // This uses the cached last-known fix rather than requesting a new one. With no fix,
            // nothing is saved or broadcast.
            val location = LocationProvider.getInstance(context).getLastKnownLocation().getOrNull() ?: return@launch
            saveLocation(context, location)
            BroadcastHelper.sendBroadcast(context, "com.garlano.mytuner.location.LOCATION_UPDATED")
        }
    }

    suspend fun updateGpsLocationAndWait(
        context: Context,
        timeoutMillis: Long
    ) {
        val locationProvider = LocationProvider.getInstance(context)
        // This suspends for up to timeoutMillis waiting for a fresh fix. On failure, the stored
        // coordinates stay as they were.
        val location = locationProvider.getCurrentLocation(timeoutMillis)
        if (location.isFailure) Timber.c("Error getting current location")
        location.getOrNull()?.let { newLocation ->
            withContext(Dispatchers.b()) {
                saveLocation(context, newLocation)
            }
        }
    }

    @JvmStatic
    fun getLocation(): MytunerLocation? {
        // GPS values win when both are stored and parse. null means neither pair is usable.
        return getGpsLocation() ?: getNetworkLocation()
    }

    @JvmStatic
    fun getGpsLocation(): MytunerLocation? {
        try {
            val latitude = PrefsHelper.getString(application, PrefKeys.PREF_KEY_GPS_LATITUDE, null)
            val longitude = PrefsHelper.getString(application, PrefKeys.PREF_KEY_GPS_LONGITUDE, null)
            if (latitude != null && longitude != null) {
                return MytunerLocation(
                    latitude.toDouble(),
                    longitude.toDouble(),
                    MytunerLocation.Source.GPS
                )
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return null
    }

    @JvmStatic
    fun getNetworkLocation(): MytunerLocation? {
        try {
            // If either key is missing, the method returns null early, so a half-stored pair is
            // never returned.
            val latitude = PrefsHelper.getString(application, PrefKeys.PREF_KEY_NETWORK_LATITUDE, null) ?: return null
            val longitude = PrefsHelper.getString(application, PrefKeys.PREF_KEY_NETWORK_LONGITUDE, null) ?: return null
            return MytunerLocation(
                latitude.toDouble(),
                longitude.toDouble(),
                MytunerLocation.Source.NETWORK_IP
            )
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return null
    }
}
