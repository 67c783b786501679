package io.ipinfo.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Network
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import io.ipinfo.device.data.CloudflareTraceClient
import io.ipinfo.device.data.TraceRepository
import io.ipinfo.device.models.DeviceInfo2
import io.ipinfo.device.models.DeviceProbe
import io.ipinfo.device.models.IPInfo
import io.ipinfo.device.models.LocationInfo
import io.ipinfo.device.models.NetworkType2
import io.ipinfo.device.models.RequestParams
import io.ipinfo.device.network.BoundNetworkClient
import io.ipinfo.device.network.IpInfoApi
import io.ipinfo.device.network.NetworkMonitor
import io.ipinfo.device.utils.DeviceUtils
import io.ipinfo.device.utils.NetworkAddressResolver
import io.ipinfo.device.utils.TelephonyInfo
import io.ipinfo.device.utils.getLocationPermissionFlag
import io.ipinfo.device.utils.hasLocationPermission
import io.ipinfo.device.utils.isCellular
import io.ipinfo.device.utils.isVpn
import io.ipinfo.device.utils.isWifi
import io.ipinfo.device.utils.reverseGeocode
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * The SDK's hub: follows the device's networks and, for each Wi-Fi, cellular and VPN network, looks up
 * its public address over IPv4 and IPv6, telling one callback per transport and version what happened.
 * The lookup service's base URL is the preference `api_url` in the SDK's preferences, else the string
 * resource `ipinfo_api_url`.
 */
class IpInfoFetcher(
    context: Context,
    wifiV4Callback: ResponseCallback? = null,
    wifiV6Callback: InfoCallback? = null,
    cellularV4Callback: TrackingCallback? = null,
    cellularV6Callback: IpInfoListener? = null,
    vpnV4Callback: ProgressCallback? = null,
    vpnV6Callback: DeviceInfoListener? = null,
) {
    val appContext: Context = context.applicationContext
    val resultListener: ResponseCallback? = wifiV4Callback
    val eventListener: InfoCallback? = wifiV6Callback
    val statusListener: TrackingCallback? = cellularV4Callback
    val config: IpInfoListener? = cellularV6Callback
    val unavailableListener: ProgressCallback? = vpnV4Callback
    val lostListener: DeviceInfoListener? = vpnV6Callback

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var monitorJob: Job? = null
    private var wifiJob: Job? = null
    private var cellularJob: Job? = null
    private var vpnJob: Job? = null

    @Volatile
    private var activeNetworks: Set<*> = emptySet<Any>()

    fun startNetworkMonitoring() {
        if (monitorJob != null) return
        monitorJob = scope.launch {
            NetworkMonitor(appContext).observeNetworks().map { it.toSet() }.collect(SetCollector(this@IpInfoFetcher))
        }
    }

    fun stop() {
        scope.cancel()
        monitorJob = null
    }

    fun setActiveNetworks(networks: Set<*>) {
        activeNetworks = networks
    }

    /** Starts a fresh lookup on each transport that has a network; the others report that they have none. */
    suspend fun handleActiveNetworks(networks: Set<*>) {
        val list = networks.filterIsInstance<Network>()
        val vpn = list.firstOrNull { isVpn(appContext, it) }
        val wifi = list.firstOrNull { it != vpn && isWifi(appContext, it) }
        val cellular = list.firstOrNull { it != vpn && isCellular(appContext, it) }
        vpnJob?.cancel()
        vpnJob = null
        if (list.isEmpty()) {
            clearWifiJob()
            clearCellularJob()
            clearCallbacks()
            unavailableListener?.onStart()
            lostListener?.onCancel()
            return
        }
        val wifiChecked = Ref.BooleanRef()
        val cellularChecked = Ref.BooleanRef()
        // stopCarrier ends the Wi-Fi lookup and its callbacks' state, stopWifi the cellular one.
        stopCarrier()
        if (wifi != null) {
            wifiChecked.element = true
            wifiJob = scope.launch { lookupWifi(wifi) }
        }
        stopWifi()
        if (cellular != null) {
            cellularChecked.element = true
            cellularJob = scope.launch { lookupCellular(cellular) }
        }
        unavailableListener?.onStart()
        lostListener?.onCancel()
        if (vpn != null) {
            vpnJob = scope.launch { lookupVpn(vpn) }
        }
        completeConnectivityCheck(cellularChecked, wifiChecked)
    }

    fun clearWifiJob() {
        wifiJob?.cancel()
        wifiJob = null
    }

    fun clearCellularJob() {
        cellularJob?.cancel()
        cellularJob = null
    }

    fun finishConnectivityCheck() {
        Log.d(DeviceUtils.logTag(this), "Connectivity check done for ${activeNetworks.size} networks")
    }

    private suspend fun lookupWifi(network: Network) {
        lookup(network, DataRequest.V4,
            { NotifyInfoWithSourceLambda(this, it, NetworkAddressResolver.resolve(appContext, network))() },
            { ReportErrorBodyV2Lambda(this, it)() },
            { ReportStringLambda(this, it)() })
        lookup(network, DataRequest.V6,
            { deliverInfo(it, NetworkAddressResolver.resolve(appContext, network)) },
            { logWifiError(scope, it) },
            { ReportMessageLambda(this, it)() })
    }

    private suspend fun lookupCellular(network: Network) {
        lookup(network, DataRequest.V4, { NotifyInfoLambda(this, it)() }, { ReportErrorBodyLambda(this, it)() },
            { ReportErrorLambda(this, it)() })
        lookup(network, DataRequest.V6, { notifyInfoCallback(it) }, { logCarrierError(scope, it) }, { notifyError(it) })
    }

    private suspend fun lookupVpn(network: Network) {
        lookup(network, DataRequest.V4, { notifyInfoResult(network, it) }, { reportCarrierError(it) },
            { reportCarrierMessage(it) })
        lookup(network, DataRequest.V6, { reportNetworkInfo(network, it) }, { reportResponseError(it) },
            { reportErrorMessage(it) })
    }

    private suspend fun lookup(
        network: Network,
        version: DataRequest,
        onInfo: suspend (IPInfo) -> Unit,
        onErrorResponse: suspend (Response<*>) -> Unit,
        onFailure: suspend (String) -> Unit,
    ) {
        try {
            val response = request(network, version)
            val body = response.body()
            if (response.isSuccessful && body != null) onInfo(body) else onErrorResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onFailure(e.message ?: e.javaClass.simpleName)
        }
    }

    private suspend fun request(network: Network, version: DataRequest): Response<IPInfo?> {
        val baseUrl = baseUrl()
        val client = BoundNetworkClient(appContext, network)
        val api = client.createRetrofit(URL(baseUrl)).create(IpInfoApi::class.java)
        val deviceId = DeviceUtils.getDeviceUuid(appContext)
        val trace = try {
            TraceRepository(CloudflareTraceClient(client.createHttpClient(), baseUrl + "cdn-cgi/trace/"), Dispatchers.IO)
                .fetchTrace(version).buildQuery(deviceId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        return api.getIpInfo(
            userAgent = deviceId,
            deviceDetails = deviceDetails(deviceId),
            connectionDetails = connectionDetails(network, deviceId),
            locationDetails = locationDetails(deviceId),
            cloudflareTrace = trace,
        )
    }

    private fun baseUrl(): String =
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_API_URL, null)
            ?: appContext.getString(com.ixdatra.core.R.string.ipinfo_api_url)

    private fun deviceDetails(deviceId: String) = RequestParams(
        deviceId = deviceId,
        language = DeviceProbe.getLanguage2(),
        timezone = DeviceProbe.getTimezone(),
        mnc = TelephonyInfo.getMobileNetworkCode(appContext),
        mcc = TelephonyInfo.getMobileCountryCode(appContext),
        cc = TelephonyInfo.getCountryIso(appContext),
        cn = TelephonyInfo.getOperatorName(appContext),
        cellId = TelephonyInfo.getCellId(appContext),
        tac = TelephonyInfo.getTac(appContext),
        model = DeviceProbe.getDeviceModel(),
        os = Build.VERSION.RELEASE,
        simMobileCountryCode = TelephonyInfo.getSimCountryCode(appContext),
        simMobileNetworkCode = TelephonyInfo.getSimNetworkCode(appContext),
        roaming = TelephonyInfo.isRoaming(appContext),
        esim = TelephonyInfo.isEmbeddedSim(appContext),
    ).toString()

    private fun connectionDetails(network: Network, deviceId: String): String {
        val addresses = NetworkAddressResolver.resolve(appContext, network)
        val wifi = isWifi(appContext, network)
        return DeviceInfo2(
            deviceId = deviceId,
            language = DeviceProbe.getLanguage2(),
            timezone = DeviceProbe.getTimezone(),
            cellState = cellState(),
            vpn = if (isVpn(appContext, network)) "1" else "0",
            privateIP = addresses.ipv4().orEmpty(),
            ssid = if (wifi) addresses.ssid().orEmpty() else "",
            bssid = if (wifi) addresses.bssid().orEmpty() else "",
            l = getLocationPermissionFlag(appContext),
            networkState = if (wifi) addresses.securityType() else null,
        ).toString()
    }

    private fun cellState(): NetworkType2? {
        if (appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val telephony = appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        return try {
            NetworkType2.fromTelephonyType(telephony.dataNetworkType)
        } catch (e: SecurityException) {
            null
        }
    }

    private fun locationDetails(deviceId: String): String? {
        if (!hasLocationPermission(appContext)) return null
        val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = try {
            locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        return LocationInfo(
            deviceId = deviceId,
            language = DeviceProbe.getLanguage2(),
            timezone = DeviceProbe.getTimezone(),
            location = location,
            address = location?.let { reverseGeocode(it, appContext) },
        ).toString()
    }

    private companion object {
        const val PREFS = "io.ipinfo.device"
        const val KEY_API_URL = "api_url"
    }
}
