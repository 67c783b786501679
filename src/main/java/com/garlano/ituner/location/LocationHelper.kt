/*
 * Reads and writes the device location as latitude and longitude strings in shared preferences,
 * and manages the location runtime permission. A permission request either prompts the user or,
 * when permission is already held, refreshes the stored location; a granted permission result also
 * triggers a refresh. Refreshes and fetches get a fix from CurrentLocationProvider, write it under
 * the GPS keys and send a location-updated broadcast. Readers prefer the GPS pair and fall back to
 * the network pair.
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
import com.garlano.coreprovider.location.CurrentLocationProvider
import com.garlano.coreprovider.location.LocationValue
import com.garlano.ituner.AppApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.garlano.xmode.XmodeWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object LocationHelper {

    /**
     * Coarse and fine are requested together, and holding either one counts as having permission.
     */
    val PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    private fun saveLastRequestTime() {
        val currentTime = System.currentTimeMillis()
        // Records when a permission answer arrived; it is called only after a result that contains
        // a location permission.
        PrefsHelper.putLong(application, R.string.pref_key_location_permission_request_time, currentTime)
    }

    // Get stored location
    @JvmStatic
    fun getLocation(): LocationInfo? = readGpsLocation() ?: readNetworkLocation()

    @JvmStatic
    fun readGpsLocation(): LocationInfo? {
        try {
            // Both keys must be present, so one missing value yields null. A non-numeric value
            // throws NumberFormatException, which is caught, so the method also returns null.
            val latitude = PrefsHelper.getStringOrDefault(application, R.string.pref_key_gps_latitude, null)
            val longitude = PrefsHelper.getStringOrDefault(application, R.string.pref_key_gps_longitude, null)
            if (latitude != null && longitude != null) return LocationInfo(latitude.toDouble(), longitude.toDouble(), LocationInfo.Source.GPS)
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        }
        return null //no location stored
    }

    @JvmStatic
    fun readNetworkLocation(): LocationInfo? {
        try {
            // Follows the same rules as readGpsLocation but reads the network/IP keys and tags the
            // result NETWORK_IP.
            val latitude = PrefsHelper.getStringOrDefault(application, R.string.pref_key_geolocation_latitude, null)
            val longitude = PrefsHelper.getStringOrDefault(application, R.string.pref_key_geolocation_longitude, null)
            if (latitude != null && longitude != null) return LocationInfo(latitude.toDouble(), longitude.toDouble(), LocationInfo.Source.NETWORK_IP)
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        }
        return null //no location stored
    }

    // Check permission
    @JvmStatic
    fun hasLocationPermission(context: Context) = PERMISSIONS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns false whenever either permission is already granted, so a rationale is suggested
     * only while both are missing.
     */
    @JvmStatic
    fun shouldShowPermissionRationale(activity: Activity): Boolean = (!hasLocationPermission(activity)) &&
                                                                     PERMISSIONS.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    // Persist location
    private fun writeLocation(context: Context, location: LocationValue, editor: SharedPreferences.Editor) {
        editor.putString(context.getString(R.string.pref_key_gps_latitude), location.latitude.toString())
        editor.putString(context.getString(R.string.pref_key_gps_longitude), location.longitude.toString())
    }

    private fun persistLocation(context: Context, location: LocationValue) {
        PrefsHelper.edit(context) { editor ->
            writeLocation(context, location, editor)
        }

        // Notify
        BroadcastHelper.sendBroadcastSafely(
            context,
            "com.garlano.mytuner.location.LOCATION_UPDATED"
        )
    }

    // Refresh location from the last known fix in the background
    fun refreshLocation(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            val repo = CurrentLocationProvider.createProvider(context)
            // A failed or empty last-known fix ends the coroutine without changing the stored
            // values.
            val location = repo.getLastLocation().getOrNull() ?: return@launch
            persistLocation(context, location)

            // Notify
            BroadcastHelper.sendBroadcastSafely(context, "com.garlano.mytuner.location.LOCATION_UPDATED")
        }
    }

    /**
     * Looked up on every access, so it depends on the application instance being available.
     */
    private val application: Application
        get() = AppApplication.getInstance()

    @JvmStatic
    fun requestLocationPermission(fragment: Fragment, requestCode: Int) {
        val context = fragment.requireContext()
        // When permission is already held, no prompt is shown and the location is refreshed right
        // away.
        if (!hasLocationPermission(context)) fragment.requestPermissions(PERMISSIONS, requestCode) else
            refreshLocation(context)
    }

    @JvmStatic
    fun requestLocationPermission(activity: Activity, requestCode: Int) {
        if (!hasLocationPermission(activity)) ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode) else
            refreshLocation(activity)
    }

    fun onRequestPermissionsResult(activity: Activity, permissions: Array<String?>, grantResults: IntArray) {
        var permissionResultFound = false
        var permissionGranted: Boolean? = null
        // Checks coarse and then fine. One granted result is enough and stops the loop, while a
        // denial sets false only if nothing was granted yet. Example: permissions [COARSE, FINE]
        // with results [DENIED, GRANTED] give false and then true, so the location is refreshed.
        for (permission in PERMISSIONS) {
            val index = permissions.indexOf(permission)
            if (index != -1) {
                permissionResultFound = true
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true
                    break
                }
                if (permissionGranted == null) permissionGranted = false
            }
        }

        // Results that hold neither location permission, such as empty arrays, leave the stored
        // request time and location untouched.
        if (permissionResultFound) {
            saveLastRequestTime()
            if (permissionGranted == true) {
                refreshLocation(activity)
                XmodeWrapper.updatedLocationStatus(activity)
            }
        }
    }

    /**
     * Waits up to timeLimit for a current fix. Errors are logged, and a missing location leaves
     * the stored values unchanged; otherwise the write and broadcast run on the IO dispatcher.
     */
    suspend fun fetchLocation(context: Context, timeLimit: Long) {
        val repo = CurrentLocationProvider.createProvider(context)
        val result = repo.getCurrentLocation(timeLimit)
        val exception = result.exceptionOrNull()
        if (exception != null) Timber.e(exception)
        val location = result.getOrNull() ?: return
        withContext(Dispatchers.IO) { persistLocation(context, location) }
    }
}
