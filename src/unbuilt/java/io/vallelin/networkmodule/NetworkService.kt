/*
 * Defines the process-wide access point to the networking layer: an interface exposing the library
 * module, settings, shared preferences and one repository per data kind, plus a companion that
 * holds a single volatile instance. Callers create it through initialize, forceInitialize or
 * getOrInitialize and later read it with get, which throws IllegalStateException until one of
 * those has run. The companion methods marked @Synchronized lock on the companion object, so
 * creation and the initialized checks do not interleave across threads.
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

interface NetworkService {

    val libraryModule: LibraryModule

    val networkSettings: NetworkSettings

    var sharedPreferences: SharedPreferences

    val locationsRepository: LocationRepository

    val settingRepository: SettingRepository

    val optantsRepository: OptantsRepository

    val beaconRepository: BeaconRepository

    val wirelessRegistryRepository: WirelessRegistryRepository

    val ipv4Repository: Ipv4Repository

    val eventsRepository: EventsRepository

    /**
     * Rewires the service with new settings and a new debug flag; the implementation returns the
     * same object rather than building another.
     */
    fun reinitialize(context: Context, networkSettings: NetworkSettings, debug: Boolean): NetworkService

    companion object {

        private const val CLIENT_NOT_INITIALIZED_PLEASE_CALL_NETWORK_SERVICE_INIT = "Client is not yet initialized. Please call " +
                "NetworkService.initialize(context,networkSettings)"

        /**
         * Holds the current service. It is volatile so a write from one thread is seen by readers
         * on other threads, and the NetworkServiceImpl constructor also assigns it.
         */
        @Volatile var INSTANCE: NetworkService? = null
        /**
         * Process-wide debug flag, overwritten each time an implementation runs its init.
         */
        @Volatile var debug: Boolean = false

        /**
         * Strict first-time setup: a second call throws instead of replacing the existing
         * instance.
         */
        @Synchronized
        fun initialize(context: Context, networkSettings: NetworkSettings, debug: Boolean): NetworkService {
            if (isInitialized())
                throw IllegalStateException("Already initialized.")

            return forceInitialize(context, networkSettings, debug)
        }

        @Synchronized
        fun get(): NetworkService {
            return this.INSTANCE
                    ?: throw IllegalStateException(CLIENT_NOT_INITIALIZED_PLEASE_CALL_NETWORK_SERVICE_INIT)
        }

        /**
         * Reads the flag from a boolean resource; NetworkServiceImpl uses it as the default when
         * no debug value is passed.
         */
        fun provideDebugValue(context: Context): Boolean {
            val xmNetworkDebug = context.resources.getBoolean(R.bool.xm_network_debug)
            return xmNetworkDebug
        }

        /**
         * Always builds a fresh implementation and replaces any existing instance, so callers
         * still holding the old one keep a separate object.
         */
        @Synchronized
        fun forceInitialize(context: Context, networkSettings: NetworkSettings, debug: Boolean): NetworkServiceImpl {
            val networkServiceImpl = NetworkServiceImpl(context, networkSettings, debug)
            INSTANCE = networkServiceImpl
            return networkServiceImpl
        }

        /**
         * Delegates while holding the same lock; JVM monitors are reentrant, so the nested
         * synchronized call does not block.
         */
        @Synchronized
        fun initializeIfNeeded(context: Context, networkSettings: NetworkSettings, debug: Boolean): NetworkService {
            return getOrInitialize(context, networkSettings, debug)
        }

        @Synchronized
        fun isNotInitialized(): Boolean {
            return !isInitialized()
        }

        @Synchronized
        fun isInitialized(): Boolean {
            return INSTANCE != null
        }

        /**
         * When an instance exists it is returned untouched and the given settings and debug flag
         * are ignored, so only the first call's arguments take effect.
         */
        @Synchronized
        fun getOrInitialize(context: Context, networkSettings: NetworkSettings, debug: Boolean): NetworkService {
            INSTANCE?.let {
                return it
            }

            val networkServiceImpl = NetworkServiceImpl(context, networkSettings, debug)
            INSTANCE = networkServiceImpl
            return networkServiceImpl
        }
    }
}
