package sdk.network.data.manager

import android.content.Context

import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import sdk.data.model.ConnectivityInfo
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.systemInfo.SystemInfo
import sdk.data.model.traffic.TrafficSnapshot
import sdk.data.model.voice.VoiceCallSnapshot
import sdk.data.model.wifi.WiFiSnapshot
import sdk.network.DeviceStateReader
import sdk.network.LocationProcessor
import sdk.network.PermissionRequester
import sdk.network.PermissionsReader
import sdk.network.ResultHolder
import sdk.network.ServiceController
import sdk.network.SystemInfoCollector
import sdk.network.VoiceCallCollector
import sdk.network.repository.collectors.connectivity.ConnectivityCollector
import sdk.network.repository.collectors.location.LocationCollector
import sdk.network.repository.collectors.mobile.MobileCollector
import sdk.network.repository.collectors.wifi.WiFiCollector

/**
 * The `CollectionManager` object provides a centralized interface for managing various data collectors
 * related to location, device state, system info, connectivity, and permission access.
 *
 * It is implemented as a singleton and must be explicitly initialized using [init] before use.
 *
 * This class also triggers startup tasks and reacts to permission changes.
 */
object CollectionManager {
    private lateinit var appContext: Context
    /**
     * SupervisorJob keeps one failing launch from cancelling the scope, so later
     * permission-triggered collections still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val done = AtomicBoolean(false)

    private const val TAG = "CollectionManager"

    /**
     * These lateinit properties throw UninitializedPropertyAccessException if read before init has
     * assigned them.
     */
    lateinit var systemInfoCollector: SystemInfoCollector
    lateinit var wiFiCollector: WiFiCollector
    lateinit var mobileCollector: MobileCollector
    lateinit var connectivityCollector: ConnectivityCollector
    lateinit var locationCollector: LocationCollector
    lateinit var coverageCollector: LocationProcessor
    lateinit var trafficCollector: ResultHolder

    lateinit var permissionCollector: PermissionsReader

    lateinit var usageCollector: DeviceStateReader

    lateinit var voiceCallCollector: VoiceCallCollector

    private lateinit var collectorList: List<ServiceController>

    /**
     * Initializes the [CollectionManager] singleton with all required data collector instances
     * and triggers asynchronous startup routines.
     *
     * Must be called once before any usage of this manager.
     *
     * @param appContext The application context used for internal operations.
     * @param systemInfoCollector Collector for device and system information.
     * @param wiFiCollector Collector for Wi-Fi network data.
     * @param mobileCollector Collector for mobile network data.
     * @param connectivityCollector Collector for device connectivity status.
     * @param locationCollector Collector for geographic location data.
     * @param trafficCollector Collector for network traffic data.
     * @param permissionCollector Collector for managing and observing app permissions.
     * @param usageCollector Collector for screen state and usage tracking.
     * @param voiceCallCollector Collector for voice call data.
     * @return The singleton instance of [CollectionManager] after initialization.
     */
    internal fun init(
        appContext: Context,
        systemInfoCollector: SystemInfoCollector,
        wiFiCollector: WiFiCollector,
        mobileCollector: MobileCollector,
        connectivityCollector: ConnectivityCollector,
        locationCollector: LocationCollector,
        trafficCollector: ResultHolder,
        permissionCollector: PermissionsReader,
        usageCollector: DeviceStateReader,
        voiceCallCollector: VoiceCallCollector,
    ): CollectionManager {
        // The flag is set before the fields are assigned, so only the first caller assigns
        // anything and later arguments are ignored. A concurrent second caller can return before
        // the first has finished assigning.
        if (!done.compareAndSet(false, true)) return this // Already initialized

        this.appContext = appContext
        this.systemInfoCollector = systemInfoCollector
        this.wiFiCollector = wiFiCollector
        this.mobileCollector = mobileCollector
        this.connectivityCollector = connectivityCollector
        this.locationCollector = locationCollector
        this.trafficCollector = trafficCollector
        this.permissionCollector = permissionCollector
        this.usageCollector = usageCollector
        this.voiceCallCollector = voiceCallCollector

        // This order is the order of collection and stopping. permissionCollector and
        // usageCollector are left out, so collectAll and stopAll never touch them.
        collectorList = listOf(
            this.systemInfoCollector,
            this.connectivityCollector,
            this.locationCollector,
            this.wiFiCollector,
            this.mobileCollector,
            this.trafficCollector,
            this.voiceCallCollector,
        )

        // React to permission changes
        PermissionRequester(appContext).observe { permission, isGranted ->
            scope.launch {
                // Every grant starts a full collection on the Default dispatcher, so several
                // grants can make collectAll runs overlap. Revocations trigger nothing.
                if (isGranted) collectAll()
            }
        }

        // Run an initial collection
        scope.launch { collectAll() }

        return this
    }

    /**
     * Stops all registered collectors.
     */
    internal fun stopAll() {
        // Calling this before init throws, because collectorList is lateinit.
        collectorList.forEach { it.stop() }
    }

    /**
     * Collects data from all registered collectors, one after another.
     */
    suspend fun collectAll() {
        // Collectors run sequentially, and an exception from one skips the remaining collectors
        // for this call.
        collectorList.forEach { collector ->
            val result = collector.collect()
            Objects.toString(collector)
            Objects.toString(result)
        }
    }

    /**
     * Retrieves the latest system-level information from the collector.
     */
    fun collectSystemInfo(): SystemInfo {
        return systemInfoCollector.systemInfo
    }

    /**
     * Retrieves the latest Wi-Fi snapshot.
     */
    fun collectWiFiInfo(): WiFiSnapshot? {
        return wiFiCollector.wiFiSnapshot
    }

    /**
     * Retrieves the latest mobile network snapshot.
     */
    fun collectMobileSnapshot(): MobileSnapshot {
        return mobileCollector.mobileSnapshot
    }

    /**
     * Retrieves the most recent connectivity status.
     */
    fun getConnectivityInfo(): ConnectivityInfo {
        return connectivityCollector.currentConnectivityInfo
    }

    /**
     * Retrieves the most recent location snapshot.
     */
    fun getLastLocationSnapshot(): LocationSnapshot? {
        return locationCollector.locationSnapshot
    }

    /**
     * Retrieves the most recent traffic snapshot.
     */
    fun collectTrafficSnapshot(): TrafficSnapshot {
        return trafficCollector.result
    }

    /**
     * This returns null until the collector holds a result, and shares are refreshed only while it
     * is started.
     */
    fun collectVoiceSnapshot(): VoiceCallSnapshot? {
        val snapshot = voiceCallCollector.result
        if (snapshot == null) {
            return null
        }
        if(voiceCallCollector.started){
            voiceCallCollector.updateShares()
        }
        // Result is read again so the caller sees any change made by updateShares.
        return voiceCallCollector.result ?: return null
    }
}
