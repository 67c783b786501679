/*
 * Top-level factory functions build the SDK's components from a Context. Dependencies come from
 * getInstance calls or Kotlin objects such as HiveApi, PermissionsReader, VpnDetector and
 * LocationProcessor. NetworkPrefs is the exception: createAppPrefs constructs a new one on every
 * call. The factories call one another: createSpeedTestEngine goes through createIdentityManager
 * and createCollectionManager, which in turn run createTrueTimeCollector and createWiFiCollector,
 * so the objects' initialize calls repeat each time these run. Every function here calls
 * PermissionsReader.initialize before it hands PermissionsReader to a consumer.
 */
package sdk.network

import android.content.Context
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.network.HiveApi
import sdk.network.data.remote.speedtest.SpeedTestEngine
import sdk.network.repository.collectors.connectivity.ConnectivityCollector
import sdk.network.repository.collectors.location.LocationCollector
import sdk.network.repository.collectors.mobile.MobileCollector
import sdk.network.repository.collectors.wifi.WiFiCollector

// ---- Service factory ----
// Creates and wires the collectors and services shared by multiple components.

fun createNetworkService() = NetworkService()

/**
 * Each call rebuilds the identity manager and the collection manager before passing them to
 * SpeedTestEngine.getInstance, so their setup side effects run every time.
 */
fun createSpeedTestEngine(appContext: Context) = SpeedTestEngine.getInstance(
        identityManager = createIdentityManager(appContext),
        dbHelper = CrowdDatabaseHelper.getInstance(appContext),
        collectionManager = createCollectionManager(appContext),
        hiveApi = HiveApi,
        usageCollector = DeviceStateReader.getInstance(appContext),
        permissionCollector = run {
            // The run block initializes PermissionsReader for its side effect, then yields the
            // PermissionsReader object itself as the argument value.
            createPermissionReader(appContext)
            PermissionsReader
        },
        trueTimeCollector = createTrueTimeCollector(appContext),
        systemInfoCollector = SystemInfoCollector.getInstance(appContext),
        locationCollector = LocationCollector.getInstance(appContext),
    )

fun createWebBrowsingChecker(appContext: Context): MeasurementSession {
    val identityManager = createIdentityManager(appContext)
    val dbHelper = CrowdDatabaseHelper.getInstance(appContext)
    val collectionManager = createCollectionManager(appContext)
    val usageCollector = DeviceStateReader.getInstance(appContext)
    // Called only to initialize PermissionsReader; MeasurementSession receives no permission
    // reader argument.
    createPermissionReader(appContext)
    val systemCollector = SystemInfoCollector.getInstance(appContext)
    return MeasurementSession(
        appContext,
        identityManager,
        dbHelper,
        collectionManager,
        usageCollector,
        systemCollector,
    )
}

/**
 * apply returns the TrueTimeCollector object after initialize, which runs again on every call with
 * a newly constructed NetworkPrefs.
 */
fun createTrueTimeCollector(appContext: Context) = TrueTimeCollector.apply {
    this.initialize(createAppPrefs(appContext))
}

/**
 * Callers never share a NetworkPrefs instance, because each call constructs a new one.
 */
fun createAppPrefs(appContext: Context): NetworkPrefs {
    return NetworkPrefs(appContext)
}

fun createPermissionReader(appContext: Context) {
    PermissionsReader.initialize(appContext)
}

fun createWiFiCollector(appContext: Context) = WiFiCollector.getInstance(
        appContext,
        ConnectivityCollector.getInstance(appContext),
        WifiCache.apply {
            // Initializing WifiCache here also re-initializes TrueTimeCollector through
            // createTrueTimeCollector.
            this.initialize(appContext, createTrueTimeCollector(appContext))
        },
    )

/**
 * The arguments are positional, so their order must match DataSyncManager's parameter list.
 */
fun createDataSyncManager(appContext: Context) = DataSyncManager(
        CrowdDatabaseHelper.getInstance(appContext),
        HiveApi,
        createTrueTimeCollector(appContext),
        ConnectivityCollector.getInstance(appContext),
        createAppPrefs(appContext),
    )

fun createCollectionManager(appContext: Context): CollectionManager {

    val systemCollector = SystemInfoCollector.getInstance(appContext)
    val wiFiCollector = createWiFiCollector(appContext)
    val mobileCollector = MobileCollector.getInstance(
            appContext,
            ConnectivityCollector.getInstance(appContext),
        )
    val connectivityCollector = ConnectivityCollector.getInstance(appContext)
    val locationCollector = LocationCollector.getInstance(appContext)
    // These LocationProcessor dependencies are assigned before the processor is registered, and
    // each call overwrites them with the ones built here.
    LocationProcessor.neighborProvider = MobileCollector.getInstance(appContext, ConnectivityCollector.getInstance(appContext))
    // This second createWiFiCollector call repeats the WifiCache and TrueTimeCollector
    // initialization done near the top of the function.
    LocationProcessor.wiFiProvider = createWiFiCollector(appContext)
    LocationProcessor.identityManager = createIdentityManager(appContext)
    LocationProcessor.dbHelper = CrowdDatabaseHelper.getInstance(appContext)
    LocationProcessor.deviceProvider = DeviceStateReader.getInstance(appContext)
    createPermissionReader(appContext)
    LocationProcessor.permissions = PermissionsReader
    LocationProcessor.sysInfo = SystemInfoCollector.getInstance(appContext)
    LocationProcessor.connectivityCollector = ConnectivityCollector.getInstance(appContext)
    // Registration happens only after every LocationProcessor field above has been set.
    locationCollector.register(LocationProcessor)
    createPermissionReader(appContext)
    val usageCollector = DeviceStateReader.getInstance(appContext)
    return CollectionManager.init(
        appContext,
        systemCollector,
        wiFiCollector,
        mobileCollector,
        connectivityCollector,
        locationCollector,
        VpnDetector,
        PermissionsReader,
        usageCollector,
        ExtraCollector.getInstance(appContext),
    )
}

/**
 * Each call builds a new NetworkPrefs and re-initializes TrueTimeCollector and PermissionsReader
 * before calling IdentityManager.getInstance.
 */
fun createIdentityManager(appContext: Context): IdentityManager {
    val prefs = createAppPrefs(appContext)
    val systemCollector = SystemInfoCollector.getInstance(appContext)
    val dbHelper = CrowdDatabaseHelper.getInstance(appContext)
    val usageCollector = DeviceStateReader.getInstance(appContext)
    createPermissionReader(appContext)
    val permissionCollector = PermissionsReader
    val trueTimeCollector = createTrueTimeCollector(appContext)
    return IdentityManager.getInstance(
        prefs = prefs,
        systemInfoCollector = systemCollector,
        dbHelper = dbHelper,
        usageCollector = usageCollector,
        permissionCollector = permissionCollector,
        trueTimeCollector = trueTimeCollector,
    )
}
