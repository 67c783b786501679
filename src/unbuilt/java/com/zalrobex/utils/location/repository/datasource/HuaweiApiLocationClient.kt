/*
 * Adapts the HMS fused location provider to the ApiLocationClient contract, wrapping each platform
 * Location in a WrappedLocation tagged "hms". Last-location reads wait on the provider task,
 * either on the caller's thread or on a background task that hands the result back on the UI
 * thread. Continuous updates go through one shared HMS LocationCallback, which forwards to
 * whichever ApiLocationCallback the latest requestLocationUpdates stored. removeLocationUpdates
 * clears that slot and unregisters the HMS callback. Raw LocationResult objects reach callers
 * unchanged and only become readable results through wrap.
 */
package com.zalrobex.utils.location.repository.datasource

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultReadable
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.WrappedLocation
import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices

internal class HuaweiApiLocationClient(context: Context) : ApiLocationClient<LocationResult> {

    /**
     * Converts locations lazily: the last location and the list are each wrapped on first read and
     * reused afterwards, alongside the settings the result was produced under.
     */
    class WrappedHuaweiLocationResult(locationResult: LocationResult, override val settings: WeplanLocationSettings) : WeplanLocationResultReadable {

        private val location: WeplanLocation by lazy {
            WrappedLocation(locationResult.lastLocation, CLIENT)
        }

        private val locations: List<WeplanLocation> by lazy {
            locationResult.locations.map { WrappedLocation(it, CLIENT) }
        }

        override val lastLocation: WeplanLocation?
            get() = location
        override val locationList: List<WeplanLocation>
            get() = locations

    }

    companion object {
        private const val CLIENT = "hms"
    }

    /**
     * Obtained on first use, so constructing this client does not call into HMS until a location
     * method runs.
     */
    private val client: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    // Forwards HMS location results to the currently registered callback
    private val clientLocationCallback: LocationCallback by lazy {
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // Null results are dropped. The callback field is read at delivery time, so
                // anything arriving after removeLocationUpdates cleared it is discarded.
                locationResult?.let { callback?.onLocationResult(it) }
            }
        }
    }

    override fun getClientTag(): String {
        return CLIENT
    }

    /**
     * Holds at most one receiver: a second requestLocationUpdates replaces the first, because
     * every request shares the same HMS callback.
     */
    private var callback: ApiLocationCallback<LocationResult>? = null

    override fun getLastLocation(): WeplanLocation? {
        // Blocks the calling thread until the provider task completes.
        val lastLocation = Tasks.await<Location>(client.lastLocation)
        return if (lastLocation != null) WrappedLocation(lastLocation, CLIENT) else null
    }

    private fun toLocationRequest(settings: WeplanLocationSettings): LocationRequest {
        return LocationRequest().apply {
            priority = settings.priority.toLocationRequestPriority()
            interval = settings.intervalInMillis
            maxWaitTime = settings.maxIntervalInMillis
            fastestInterval = settings.minIntervalInMillis
            // maxEvents caps how many updates are delivered for this request.
            numUpdates = settings.maxEvents
            expirationDuration = settings.expirationDurationInMillis
        }
    }

    /**
     * The when has no else branch, so it compiles only while these four cases cover every
     * priority.
     */
    private fun WeplanLocationSettings.LocationPriority.toLocationRequestPriority(): Int {
        return when (this) {
            WeplanLocationSettings.LocationPriority.HighAccuracy -> LocationRequest.PRIORITY_HIGH_ACCURACY
            WeplanLocationSettings.LocationPriority.BalancedPowerAccuracy -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            WeplanLocationSettings.LocationPriority.LowPower -> LocationRequest.PRIORITY_LOW_POWER
            WeplanLocationSettings.LocationPriority.NoPower -> LocationRequest.PRIORITY_NO_POWER
        }
    }

    /**
     * Reads the availability task's result as it stands when called, without waiting; a null
     * result yields false.
     */
    override fun isLocationAvailable(): Boolean = client.locationAvailability.result?.isLocationAvailable ?: false

    override fun removeLocationUpdates(locationCallback: ApiLocationCallback<LocationResult>) {
        callback = null
        client.removeLocationUpdates(clientLocationCallback)
    }

    @SuppressLint("MissingPermission")
    override fun requestLocationUpdates(weplanLocationSettings: WeplanLocationSettings, locationCallBack: ApiLocationCallback<LocationResult>) {
        callback = locationCallBack
        // Updates are delivered through the looper of the thread that makes this call.
        client.requestLocationUpdates(toLocationRequest(weplanLocationSettings), clientLocationCallback, Looper.myLooper())
    }

    override fun getLastLocation(callback: WeplanLocationCallback) {
        // The blocking await runs inside doAsync, and the possibly null location is handed to the
        // callback on the UI thread.
        doAsync {
            val wrappedLocation = Tasks.await<Location>(client.lastLocation)?.let { location ->
                WrappedLocation(location, CLIENT)
            }

            uiThread {
                callback.onLatestLocationAvailable(wrappedLocation)
            }
        }
    }

    override fun wrap(result: LocationResult, weplanLocationSettings: WeplanLocationSettings): WeplanLocationResultReadable {
        return WrappedHuaweiLocationResult(result, weplanLocationSettings)
    }
}
