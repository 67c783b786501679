/*
 * Adapts the Google Play services fused location provider to the ApiLocationClient contract and
 * tags every location it produces with the "gms" client tag. Continuous updates start at
 * requestLocationUpdates and pass through one lazily built LocationCallback, which forwards
 * availability changes and results to the ApiLocationCallback stored last. wrap turns each
 * LocationResult into a WeplanLocationResultReadable, and two private extensions translate
 * WeplanLocationSettings into a LocationRequest. The last known location can be read
 * asynchronously, with a UI-thread callback, or through a blocking property.
 */
package com.zalrobex.utils.location.repository.datasource

import android.Manifest.permission
import android.content.Context
import androidx.annotation.RequiresPermission
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultReadable
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.WrappedLocation
import com.zalrobex.utils.logger.Logger
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks

class GoogleApiLocationClient(context: Context) : ApiLocationClient<LocationResult> {

    companion object {
        private const val CLIENT = "gms"
    }

    private val client: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Holds one listener at a time: a second requestLocationUpdates call replaces the first, and
     * removeLocationUpdates clears it, so any later delivery is dropped by the safe calls below.
     */
    private var callback: ApiLocationCallback<LocationResult>? = null

    /**
     * Built once and reused, so the instance registered in requestLocationUpdates is the same one
     * later handed to removeLocationUpdates.
     */
    private val clientLocationCallback: LocationCallback by lazy {
        object : LocationCallback() {
            override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                callback?.onLocationAvailabilityChange(locationAvailability.isLocationAvailable)
            }

            override fun onLocationResult(locationResult: LocationResult) {
                callback?.onLocationResult(locationResult)
            }
        }
    }

    override fun getClientTag(): String = CLIENT

    /**
     * The argument is not consulted; whatever listener is currently stored is cleared before
     * updates stop.
     */
    override fun removeLocationUpdates(locationCallback: ApiLocationCallback<LocationResult>) {
        this.callback = null
        client.removeLocationUpdates(clientLocationCallback)
    }

    @RequiresPermission(anyOf = [permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION])
    override fun requestLocationUpdates(weplanLocationSettings: WeplanLocationSettings, locationCallBack: ApiLocationCallback<LocationResult>) {
        Logger.info("Request Location Updates -> " + weplanLocationSettings.toJsonString())
        this.callback = locationCallBack
        // With a null looper the fused client delivers on the calling thread's looper, so the
        // calling thread must have one.
        client.requestLocationUpdates(weplanLocationSettings.toLocationRequest(), clientLocationCallback, null)
    }

    @RequiresPermission(anyOf = [permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION])
    override fun getLastLocation(callback: WeplanLocationCallback) {
        // Tasks.await blocks until the task finishes, so it runs on a background thread and the
        // result is posted back to the UI thread; a null last location reaches the callback as
        // null.
        doAsync {
            val lastLocation = Tasks.await(client.lastLocation)?.let { WrappedLocation(it, CLIENT) }
            uiThread { callback.onLatestLocationAvailable(lastLocation) }
        }
    }

    override fun wrap(result: LocationResult, weplanLocationSettings: WeplanLocationSettings): WeplanLocationResultReadable =
        WrappedGoogleLocationResult(result, weplanLocationSettings)

    @get:RequiresPermission(anyOf = [permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION])
    override val lastLocation: WeplanLocation?
        get() {
            // Blocks the calling thread until the task completes, and Tasks.await throws if
            // invoked on the main thread.
            return Tasks.await(client.lastLocation)?.let { WrappedLocation(it, CLIENT) }
        }

    @get:RequiresPermission(anyOf = [permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION])
    override val isLocationAvailable: Boolean
        get() = client.locationAvailability.result?.isLocationAvailable ?: false

    class WrappedGoogleLocationResult(
        locationResult: LocationResult,
        override val settings: WeplanLocationSettings
    ) : WeplanLocationResultReadable {

        /**
         * Computed on first access and cached; a result whose lastLocation is null yields null
         * instead of a wrapped value.
         */
        private val location: WeplanLocation? by lazy {
            locationResult.lastLocation?.let {
                WrappedLocation(it, CLIENT)
            } ?: run {
                Logger.info("Null Location, would crash here!")
                null
            }
        }

        private val locations: List<WeplanLocation> by lazy { locationResult.locations.map { WrappedLocation(it, CLIENT) } }

        override fun getLastLocation(): WeplanLocation? = location

        override fun getLocationList(): List<WeplanLocation> = locations
    }

    /**
     * Maps each settings field one to one; for example, maxEvents of 1 becomes numUpdates of 1, so
     * the fused client stops after a single delivery.
     */
    private fun WeplanLocationSettings.toLocationRequest(): LocationRequest {

        return LocationRequest.create().apply {
            priority = this@toLocationRequest.priority.toLocationRequestPriority()
            interval = intervalInMillis
            maxWaitTime = maxIntervalInMillis
            fastestInterval = minIntervalInMillis
            numUpdates = maxEvents
            expirationDuration = expirationDurationInMillis
        }

    }

    /**
     * Exhaustive over the four priorities, so a new LocationPriority value will not compile until
     * it is mapped here.
     */
    private fun WeplanLocationSettings.LocationPriority.toLocationRequestPriority(): Int {
        return when (this) {
            WeplanLocationSettings.LocationPriority.NoPower -> LocationRequest.PRIORITY_NO_POWER
            WeplanLocationSettings.LocationPriority.LowPower -> LocationRequest.PRIORITY_LOW_POWER
            WeplanLocationSettings.LocationPriority.BalancedPowerAccuracy -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            WeplanLocationSettings.LocationPriority.HighAccuracy -> LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }
}
