/*
 * Builds Wi-Fi snapshots for the SDK and watches the default network for captive portal and BSSID
 * changes. getInstance must run first because it fills the lateinit dependencies that collect,
 * onStop and getWiFiSnapshot read. collect registers the captive portal callback and a BSSID
 * change listener only when the connectivity collector has already started, and onStop unregisters
 * that same callback. getWiFiSnapshot merges WifiManager scan results and connection info with the
 * connectivity collector's Wi-Fi info, the remote Wi-Fi config, the captive portal cache and
 * currentRouterInfo. The private helpers normalise SSIDs and map standards and channel widths for
 * both the connected AP and nearby APs.
 */
package sdk.network.repository.collectors.wifi

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock

import androidx.annotation.RequiresApi

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

import sdk.data.enums.wifi.WiFiStandard
import sdk.data.model.wifi.NearbyAP
import sdk.data.model.wifi.RouterInfo
import sdk.data.model.wifi.WiFiSnapshot
import sdk.network.CollectResult
import sdk.network.ServiceController
import sdk.network.WifiCache
import sdk.network.WiFiBssidChangeListener
import sdk.network.WifiNetworkCallback
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.model.WiFiConfig
import sdk.network.repository.collectors.connectivity.ConnectivityCollector

/**
 * Collects Wi-Fi-related information and network status.
 *
 * This collector provides access to the current Wi-Fi connection state,
 * signal strength, and the list of nearby access points.
 *
 * **Data Collected:**
 * - Current SSID and BSSID
 * - Signal strength (RSSI)
 * - Link speed
 */
object WiFiCollector : ServiceController() {

    const val TAG = "WiFiCollector"

    // --- Internal State ---
    var lastBssid: String? = null
    /**
     * Only attached to a snapshot while the snapshot's BSSID equals lastBssid, so router details
     * tied to another BSSID are not reported.
     */
    var currentRouterInfo: RouterInfo? = null
    var discoveryJob: Job? = null

    // --- Dependencies ---
    lateinit var appContext: Context
    lateinit var wifiManager: WifiManager
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var connectivityCollector: ConnectivityCollector
    lateinit var captivePortalManager: WifiCache

    /**
     * One shared instance, so the object registered in collect is the same one onStop unregisters.
     */
    private val captivePortalCallback = WifiNetworkCallback()

    /**
     * Factory method to get an instance of the [WiFiCollector] singleton.
     *
     * @param appContext The application context.
     * @param connectivityCollector An instance of [ConnectivityCollector]
     * @param captivePortalManager An instance of [WifiCache] for caching the captive portal result.
     * @return The singleton [WiFiCollector] instance.
     */
    fun getInstance(
        appContext: Context,
        connectivityCollector: ConnectivityCollector,
        captivePortalManager: WifiCache
    ): WiFiCollector {
        // Only the first call stores dependencies; arguments passed on later calls are ignored,
        // even if they differ.
        if (!this::appContext.isInitialized) {
            this.appContext = appContext
            this.connectivityCollector = connectivityCollector
            // WifiManager is taken from the application context, while ConnectivityManager comes
            // from the context passed in.
            this.wifiManager = appContext.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            this.connectivityManager = appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            this.captivePortalManager = captivePortalManager
        }
        return this
    }

    /**
     * Starts the collector. Once connectivity collection has started, registers the
     * captive portal callback and a BSSID change listener.
     *
     * @return [CollectResult.STARTED].
     */
    override suspend fun collect(): CollectResult {
        // Start listening for network state changes
        if (connectivityCollector.reason == CollectResult.STARTED) {

            // Exceptions from registration are swallowed, so collect still reports STARTED when
            // the callback could not be registered.
            try {
                // Register the captive portal callback on the default network
                connectivityManager.registerDefaultNetworkCallback(captivePortalCallback)
            } catch (e: Exception) {

                // Registration failures are ignored
                e.message

            }

            // A new listener instance is created on every collect call in which connectivity has
            // started.
            connectivityCollector.addListener(WiFiBssidChangeListener())
        }

        // STARTED is recorded whether or not the connectivity collector had started, so the
        // registrations above may have been skipped.
        return updateReason(CollectResult.STARTED)
    }

    /**
     * Stops listening for network callbacks.
     */
    override suspend fun onStop() {
        try {

            connectivityManager.unregisterNetworkCallback(captivePortalCallback)

        } catch (e: Exception) {
            // Can fail if not registered
        }
    }

    /**
     * Builds a full `WiFiSnapshot` of the device's Wi-Fi state.
     *
     * @return A `WiFiSnapshot` object or `null` if permissions are missing or collection fails.
     */
    fun getWiFiSnapshot(): WiFiSnapshot? {
        // Both permissions are required; if either is missing, null is returned without querying
        // WifiManager.
        if (!hasPermissions()) return null
        return try {
            // 1. Fetch raw system info
            val scanResults = wifiManager.scanResults.orEmpty()
            val connectionInfo = wifiManager.connectionInfo

            // 2. Build the snapshot
            val currentWifiInfo = connectivityCollector.currentConnectivityInfo.wifiInfo

            val bssid = connectionInfo?.bssid
            // Finds the scan entry for the connected BSSID, ignoring case; null when not connected
            // or the AP is missing from the last scan, and then channel width and raw capabilities
            // are null too.
            val current = bssid?.let { id -> scanResults.firstOrNull { it.BSSID.equals(id, ignoreCase = true) } }

            // Age of the oldest scan result: now - min(timestamp)
            val freshestAgeMs = if (scanResults.isNotEmpty()) {
                // ScanResult.timestamp is microseconds since boot, the same base as
                // elapsedRealtime, so converting it to milliseconds makes the two comparable.
                val nowMs = SystemClock.elapsedRealtime()
                val minTsUs = scanResults.minOf { it.timestamp } // UP time in micros
                val minTsMs = TimeUnit.MICROSECONDS.toMillis(minTsUs)
                // Example: now = 10,000,000 ms, oldest timestamp = 9,400,000,000 µs → 9,400,000
                // ms, so the age is 600,000 ms.
                nowMs - minTsMs
            } else {
                // With no scan results the age is 15 minutes plus 1 ms, that is 900,001 ms.
                TimeUnit.MINUTES.toMillis(15) + 1
            }

            // Get configuration (provide sensible defaults if not loaded)
            val conf = RemoteConfig.config
            // Falls back to a default WiFiConfig when either the remote config or its Wi-Fi
            // section is null.
            val cfg = conf?.wiFiConfig ?: WiFiConfig() // Use fresh instance if something is off

            // Turning off nearby APs empties only this list; visibleApsCount below still counts
            // every scan result.
            val nearbyAp = if (!cfg.includeNearbyAps) emptyList()
            else scanResults.map { toNearbyAP(it, cfg.includeSecurity) }

            // Check whether a captive portal result is cached for this BSSID
            val cacheKey = WifiCache.cacheKeyFor(bssid)
            // The map lookup runs under WifiCache.lock and is skipped when the key is null or
            // INVALID_KEY.
            val hasCaptivePortalCache = cacheKey != null && cacheKey != WifiCache.INVALID_KEY &&
                synchronized(WifiCache.lock) { WifiCache.cache.containsKey(cacheKey) }

            // A link speed of -1 is reported as null.
            val wiFiSnapshot = WiFiSnapshot(
                resultAgeMs = freshestAgeMs,
                connected = connectionInfo != null && connectionInfo.networkId != WifiConfiguration.INVALID_NETWORK_ID,
                supplicantState = connectionInfo.supplicantState,
                ssid = sanitizeSsid(connectionInfo.ssid ?: current?.let(::getRawSsid)),
                bssid = bssid,
                standard = getStandard(connectionInfo, current),
                rssiDbm = connectionInfo.rssi,
                frequencyMhz = connectionInfo.frequency,
                channelWidthMhz = getChannelWidth(current),
                capabilitiesRaw = current?.capabilities,
                visibleApsCount = scanResults.size,
                nearbyAps = nearbyAp,
                linkSpeedMbps = connectionInfo.linkSpeed.takeIf { it != -1 },
                // Add isMetered and captive portal info
                isMetered = currentWifiInfo?.isMetered,
                routerInfo = currentRouterInfo.takeIf { bssid == lastBssid },
                hasCaptivePortalCache = hasCaptivePortalCache
            )

            // On API 30+ (R), set detailed link speeds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && connectionInfo != null) {
                // Per-direction and maximum link speeds exist only on API 30+, so on older devices
                // these fields are left as the snapshot sets them.
                wiFiSnapshot.setDetailedLinkSpeed(connectionInfo)
            }

            wiFiSnapshot
        } catch (e: Exception) {
            // Any failure while reading system services or building the snapshot gives null, just
            // as missing permissions do.
            null
        }
    }

    // --- Helper Functions ---

    private fun hasPermissions(): Boolean {
        // Coarse location is checked together with Wi-Fi state because scan results and SSID/BSSID
        // details depend on location access.
        val hasLocationPermission = appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasWifiPermission = appContext.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
        return hasLocationPermission && hasWifiPermission
    }

    @RequiresApi(Build.VERSION_CODES.R) 
    private fun WiFiSnapshot.setDetailedLinkSpeed(connectionInfo: WifiInfo) {
        // The platform uses -1 for an unknown speed, and each such value is stored as null.
        linkSpeedRx = connectionInfo.rxLinkSpeedMbps.takeIf { it != -1 }
        linkSpeedTx = connectionInfo.txLinkSpeedMbps.takeIf { it != -1 }
        linkSpeedRxMax = connectionInfo.maxSupportedRxLinkSpeedMbps.takeIf { it != -1 }
        linkSpeedTxMax = connectionInfo.maxSupportedTxLinkSpeedMbps.takeIf { it != -1 }
    }

    private fun getRawSsid(scanResult: ScanResult): String? {
        // From API 33 the SSID is read through wifiSsid, and on older versions through the SSID
        // field; sanitizeSsid then strips any surrounding quotes.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            @Suppress("DEPRECATION")
            scanResult.wifiSsid?.toString()
        } else {
            @Suppress("DEPRECATION")
            scanResult.SSID
        }
    }

    /**
     * Order of preference: WifiInfo's standard when non-zero on API 30+, then the scan result's
     * standard on API 30+, then text matching on capabilities below API 30, otherwise UNKNOWN.
     */
    private fun getStandard(info: WifiInfo?, scanResult: ScanResult?): WiFiStandard {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && info != null) {
            val std = info.wifiStandard
            if (std != 0) return mapWifiStandard(std)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && scanResult != null) {
            return mapWifiStandard(scanResult.wifiStandard)
        }
        return scanResult?.let { getStandardFromCapabilities(it.capabilities) } ?: WiFiStandard.UNKNOWN
    }

    /**
     * Nearby APs have no WifiInfo, so only the scan result's standard or its capabilities text is
     * used.
     */
    private fun getStandardForScanResult(scanResult: ScanResult): WiFiStandard {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return mapWifiStandard(scanResult.wifiStandard)
        }
        return getStandardFromCapabilities(scanResult.capabilities)
    }

    /**
     * Only 802.11n, ac, ax and be are mapped; legacy and any other values become UNKNOWN.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    @SuppressLint("WrongConstant")
    private fun mapWifiStandard(standard: Int): WiFiStandard = when (standard) {
        ScanResult.WIFI_STANDARD_11AC -> WiFiStandard.WIFI_5
        ScanResult.WIFI_STANDARD_11AX -> WiFiStandard.WIFI_6
        ScanResult.WIFI_STANDARD_11BE -> WiFiStandard.WIFI_7
        ScanResult.WIFI_STANDARD_11N -> WiFiStandard.WIFI_4
        else -> WiFiStandard.UNKNOWN
    }

    /**
     * The checks run from newest standard to oldest because "EHT" and "VHT" both contain "HT"; for
     * example "[ESS][VHT]" gives WIFI_5, not WIFI_4.
     */
    private fun getStandardFromCapabilities(capabilities: String): WiFiStandard {
        return when {
            capabilities.contains("EHT", ignoreCase = true) -> WiFiStandard.WIFI_7
            capabilities.contains("HE", ignoreCase = true) -> WiFiStandard.WIFI_6
            capabilities.contains("VHT", ignoreCase = true) -> WiFiStandard.WIFI_5
            capabilities.contains("HT", ignoreCase = true) -> WiFiStandard.WIFI_4
            else -> WiFiStandard.UNKNOWN
        }
    }

    private fun sanitizeSsid(ssid: String?): String? {
        // The "<unknown ssid>" placeholder and null both become null, and the surrounding quotes
        // are trimmed, so "\"Home\"" becomes Home.
        if (ssid == "<unknown ssid>" || ssid == null) return null
        return ssid.trim('"')
    }

    /**
     * Returns null without a scan result or for an unlisted width constant; 80+80 MHz is reported
     * as 160 because that is its total width.
     */
    private fun getChannelWidth(scanResult: ScanResult?): Int? {
        if (scanResult == null) return null
        return when (scanResult.channelWidth) {
            ScanResult.CHANNEL_WIDTH_20MHZ -> 20
            ScanResult.CHANNEL_WIDTH_40MHZ -> 40
            ScanResult.CHANNEL_WIDTH_80MHZ -> 80
            ScanResult.CHANNEL_WIDTH_160MHZ, ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ -> 160
            ScanResult.CHANNEL_WIDTH_320MHZ -> 320
            else -> null
        }
    }

    /**
     * A hidden or unknown SSID becomes an empty string here, and raw capabilities are kept only
     * when the config allows security details.
     */
    private fun toNearbyAP(scanResult: ScanResult, includeSecurity: Boolean): NearbyAP {
        @Suppress("DEPRECATION")
        return NearbyAP(
            bssid = scanResult.BSSID,
            ssid = sanitizeSsid(getRawSsid(scanResult)) ?: "",
            rssiDbm = scanResult.level,
            standard = getStandardForScanResult(scanResult),
            frequencyMhz = scanResult.frequency,
            channelWidthMhz = getChannelWidth(scanResult),
            capabilitiesRaw = if (includeSecurity) scanResult.capabilities else null
        )
    }
}
