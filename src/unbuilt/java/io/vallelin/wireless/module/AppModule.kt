/*
 * Holds a single shared set of wireless scanners, the scheduler provider, the Bluetooth status
 * updater and the repositories that wrap them. Callers obtain the one instance through get. Each
 * property is built lazily on first access. Each repository reads its scanner or updater from the
 * matching property, so the first request for a repository also creates what it depends on.
 */
package io.vallelin.wireless.module

import android.content.Context
import io.vallelin.wireless.ble.BleScanner
import io.vallelin.wireless.discovery.BtDiscoveryScanner
import io.vallelin.wireless.scanning.BleRepository
import io.vallelin.wireless.scanning.BtDiscoveryRepository
import io.vallelin.wireless.scanning.BtStatusRepository
import io.vallelin.wireless.scanning.WifiRepository
import io.vallelin.wireless.scheduler.BaseSchedulerProvider
import io.vallelin.wireless.scheduler.SchedulerProvider
import io.vallelin.wireless.status.BluetoothStatusUpdater
import io.vallelin.wireless.wifi.WifiObserver
import java.util.concurrent.ThreadPoolExecutor

class AppModule(val context: Context, val threadPoolExecutor: ThreadPoolExecutor) {

    companion object {
        /**
         * Volatile so that the unlocked null check in get sees an instance that has been fully
         * constructed by another thread.
         */
        @Volatile private var instance: AppModule? = null

        /**
         * Only the first call's context and executor are kept; later calls return the existing
         * instance and ignore their arguments.
         */
        @JvmStatic
        @Synchronized
        fun get(context: Context, threadPoolExecutor: ThreadPoolExecutor): AppModule {
            if (instance == null) {
                synchronized(AppModule::class.java) {
                    if (instance == null) {
                        instance = AppModule(context, threadPoolExecutor)
                    }
                }
            }
            return instance as AppModule
        }
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first accesses build only one scanner.
     */
    val bleScanner: BleScanner by lazy {
        BleScanner(context)
    }

    val wifiObserver: WifiObserver by lazy {
        WifiObserver(context)
    }

    val btDiscoveryScanner: BtDiscoveryScanner by lazy {
        BtDiscoveryScanner(context)
    }

    val schedulerProvider: BaseSchedulerProvider by lazy {
        SchedulerProvider()
    }

    /**
     * Uses the same executor that was passed to get.
     */
    val btStatusUpdater: BluetoothStatusUpdater by lazy {
        BluetoothStatusUpdater(context, threadPoolExecutor)
    }

    val bleRepository: BleRepository by lazy {
        BleRepository(bleScanner)
    }

    val btDiscoveryRepository: BtDiscoveryRepository by lazy {
        BtDiscoveryRepository(btDiscoveryScanner)
    }

    val btStatusRepository: BtStatusRepository by lazy {
        BtStatusRepository(btStatusUpdater)
    }

    val wifiRepository: WifiRepository by lazy {
        WifiRepository(wifiObserver)
    }
}
