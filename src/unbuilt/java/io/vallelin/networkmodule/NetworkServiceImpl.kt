/*
 * Builds the concrete network service: the constructor opens private shared preferences named by
 * the settings, then init creates the LibraryModule, copies its repositories into the lateinit
 * properties and publishes this object as NetworkService.INSTANCE. reinitialize runs the same init
 * on the existing object, replacing its properties and the global debug flag in place.
 */
package io.vallelin.networkmodule

import android.content.Context
import android.content.SharedPreferences

import io.vallelin.networkmodule.modules.LibraryModule
import io.vallelin.networkmodule.network.beacon.BeaconRepository
import io.vallelin.networkmodule.network.event.EventsRepository
import io.vallelin.networkmodule.network.ipv4.Ipv4Repository
import io.vallelin.networkmodule.network.location.LocationRepository
import io.vallelin.networkmodule.network.optant.OptantsRepository
import io.vallelin.networkmodule.network.setting.SettingRepository
import io.vallelin.networkmodule.network.wirelessregistry.WirelessRegistryRepository

class NetworkServiceImpl(context: Context,
                         @Volatile override var networkSettings: NetworkSettings,
                         debug: Boolean = NetworkService.Companion.provideDebugValue(context)) : NetworkService {

    /**
     * Declared above the init block, so it is already set when init receives it. It is opened once
     * from the constructor's settings, and reinitialize keeps this file even if the new settings
     * name another.
     */
    override var sharedPreferences: SharedPreferences =
            context.getSharedPreferences(
                    networkSettings.sharedPrefsFilename, Context.MODE_PRIVATE)

    /**
     * These are assigned only by init, which the constructor runs, so they are set before the
     * constructor returns.
     */
    override lateinit var locationsRepository: LocationRepository
    override lateinit var settingRepository: SettingRepository
    override lateinit var optantsRepository: OptantsRepository
    override lateinit var beaconRepository: BeaconRepository
    override lateinit var wirelessRegistryRepository: WirelessRegistryRepository
    override lateinit var ipv4Repository: Ipv4Repository
    override lateinit var eventsRepository: EventsRepository
    override lateinit var libraryModule: LibraryModule

    init {
        init(context, networkSettings, debug, sharedPreferences)
    }

    @Synchronized
    fun init(context: Context, networkSettings: NetworkSettings, debug: Boolean, sharedPreferences: SharedPreferences) {

        // Replaces the stored settings and the global debug flag on every call, including
        // reinitialize.
        this.networkSettings = networkSettings
        NetworkService.debug = debug

        // The module constructs the repositories; the lines below copy its references, so each
        // property points at the module's instance.
        libraryModule = LibraryModule.initialize(context, networkSettings, sharedPreferences, debug)

        locationsRepository = libraryModule.locationsRepository
        settingRepository = libraryModule.settingRepository
        optantsRepository = libraryModule.optantsRepository
        beaconRepository = libraryModule.beaconRepository
        wirelessRegistryRepository = libraryModule.wirelessRegistryRepository
        ipv4Repository = libraryModule.ipv4Repository
        eventsRepository = libraryModule.eventsRepository

        // Publishes this object on every call, so reinitialize on an instance that forceInitialize
        // had replaced makes it the current one again.
        NetworkService.INSTANCE = this
    }

    /**
     * Locks this object, not the companion, and returns this rather than a new service.
     */
    @Synchronized
    override fun reinitialize(context: Context, config: NetworkSettings, debug: Boolean): NetworkService {
        init(context, config, debug, sharedPreferences)
        return this
    }
}
