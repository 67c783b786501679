/*
 * Gates a generic location client behind the delegated permission check and keeps one shared
 * update subscription for all listeners. The first listener added starts updates, removing the
 * last listener stops them, and a settings change restarts them. Settings are loaded once from the
 * data source and cached in memory, and updateSettings writes to both. Requests read settings
 * inside doAsync and are then issued on the UI thread.
 */
package com.zalrobex.utils.location.repository

import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.WeplanLocationRepository
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultListener
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.datasource.ApiLocationCallback
import com.zalrobex.utils.location.repository.datasource.ApiLocationClient
import com.zalrobex.utils.location.repository.datasource.ClientPermissionChecker
import com.zalrobex.utils.location.repository.datasource.LocationSettingsDataSource
import com.zalrobex.utils.logger.Logger

/**
 * Permission checks are delegated to the supplied checker, so hasLocationPermission here is that
 * checker's result.
 */
internal class ApiLocationRepository<T>(
    permissionChecker: ClientPermissionChecker,
    private val client: ApiLocationClient<T>,
    private val locationSettingsDataSource: LocationSettingsDataSource<WeplanLocationSettings>
) : ClientPermissionChecker by permissionChecker, WeplanLocationRepository {

    override val clientTag: String
        get() = client.clientTag

    /**
     * Permission is checked first, so the client is not queried when permission is missing.
     */
    override val isLocationAvailable: Boolean
        get() = hasLocationPermission() && client.isLocationAvailable

    override val lastLocation: WeplanLocation?
        get() = if (hasLocationPermission()) {
            client.lastLocation
        } else {
            null
        }

    override val currentSettings: WeplanLocationSettings
        /**
         * Synchronized so concurrent first reads, such as the one inside doAsync, load from the
         * data source only once.
         */
        @Synchronized get() {
            return cachedSettings ?: locationSettingsDataSource.get().also {
                cachedSettings = it
            }
        }

    private var cachedSettings: WeplanLocationSettings? = null

    /**
     * Listeners may appear more than once, since add does not check for duplicates.
     */
    private val listeners: MutableList<WeplanLocationResultListener> by lazy { mutableListOf<WeplanLocationResultListener>() }
    /**
     * Created once, so the same callback instance is passed to both request and remove.
     */
    private val locationCallback: ApiLocationCallback<T> by lazy { LocationCallback(this) }

    override fun addLocationListener(listener: WeplanLocationResultListener) {
        if (hasLocationPermission()) {
            listeners.add(listener)

            // A size of 1 means this add took the list from empty; later adds reuse the running
            // updates, so adding a listener twice gives size 2 and no second request.
            if (listeners.size == 1) {
                doAsync {
                    val settings = currentSettings

                    Logger.Log.tag("ProfiledLocation").info("Requesting Location updates (first)")
                    uiThread {
                        client.requestLocationUpdates(settings, locationCallback)
                    }
                }
            }
        }
    }

    override fun getLastLocation(callback: WeplanLocationCallback) {
        if (hasLocationPermission()) {
            client.getLastLocation(callback)
        } else {
            callback.onLatestLocationAvailable(null)
        }
    }

    override fun removeListener(listener: WeplanLocationResultListener) {
        listeners.remove(listener)

        if (listeners.isEmpty()) {
            client.removeLocationUpdates(locationCallback)
        }
    }

    override fun transferTo(locationRepository: WeplanLocationRepository) {
        // Each listener is re-added to the target, which applies its own permission check.
        listeners.forEach {
            locationRepository.addLocationListener(it)
        }

        listeners.clear()
    }

    override fun updateSettings(settings: WeplanLocationSettings) {
        locationSettingsDataSource.update(settings)

        // Update in memory settings
        this.cachedSettings = settings

        if (hasLocationPermission()) {
            // Stops the current request so that updates restart with the new settings.
            client.removeLocationUpdates(locationCallback)

            Logger.Log.tag("ProfiledLocation").info("Requesting Location updates (settings)")
            Logger.Log.tag("ProfiledLocation").info("Setting ${settings}")
            doAsync {
                uiThread {
                    // Reads the cache just set above, so the new settings are the ones requested.
                    client.requestLocationUpdates(currentSettings, locationCallback)
                }
            }
        }

        Logger.Log.info("Updating LocationSettings to: " + settings.toJsonString())
    }

}
