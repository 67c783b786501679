/*
 * Builds a snapshot of the device's active network (transport type, metering, VPN, Wi-Fi link
 * details and default data SIM details) and pushes it to registered listeners. getInstance must
 * run first, because it binds the context and the system managers that every other method reads.
 * collect registers the default network callback and a subscription-change listener; that
 * listener, notifyConnectivityChanged and addListener all rebuild the snapshot through
 * getCurrentConnectivityInfo. The listener list is copy-on-write, so adding or removing a listener
 * during a notification does not disturb the iteration in progress. onStop unregisters both system
 * callbacks and drops every listener, while DNS and interface address lists are read on demand
 * from the active network's link properties.
 */
package sdk.network.repository.collectors.connectivity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.SubscriptionManager.OnSubscriptionsChangedListener

import androidx.annotation.RequiresPermission

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.data.model.MobileConnectionInfo
import sdk.data.model.WiFiConnectionInfo
import sdk.network.CollectResult
import sdk.network.MainThreadExecutors
import sdk.network.NetworkChangeCallback
import sdk.network.ServiceController

/**
 * A centralized collector for network connectivity and telephony information.
 * It uses the telephony_subscription_service to monitor changes in the default data SIM.
 */
object ConnectivityCollector : ServiceController() {

    // === Dependencies & Managers ===
    private lateinit var appContext: Context
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var subscriptionManager: SubscriptionManager
    private lateinit var wifiManager: WifiManager
    /**
     * Used only by the executor overload of addOnSubscriptionsChangedListener on API 30 and above.
     */
    private lateinit var mainExecutor: Executor               // inicializálva getInstance()-ban

    // === State & Listeners ===
    private val listeners = CopyOnWriteArrayList<ConnectivityListener>()

    /**
     * Assigned in collect before it is registered; each subscription change rebuilds and
     * broadcasts the full snapshot, not just the SIM part.
     */
    lateinit var subscriptionListener: OnSubscriptionsChangedListener
    private val networkCallback = NetworkChangeCallback()

    /**
     * Initializes the collector with the application context.
     */
    @SuppressLint("NewApi")
    fun getInstance(appContext: Context): ConnectivityCollector {
        // Only the first call binds anything; later calls, even with another context, keep the
        // original managers and return the same object.
        if (!this::appContext.isInitialized) {
            this.appContext = appContext
            this.connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            this.subscriptionManager = appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            this.wifiManager = appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            this.mainExecutor = MainThreadExecutors.getMainExecutor(this.appContext)
        }
        return this
    }


    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun getMobileConnectionInfo(isMetered: Boolean?): MobileConnectionInfo? {
        // Without READ_PHONE_STATE no SIM details are produced, so mobileInfo stays null even
        // while the active transport is cellular.
        if (!hasReadPhoneState()) return null

        // Any failure here, such as a null subscription record for the id, is swallowed and ends
        // at the null return below.
        try {
            // Get the current default data SIM's ID.
            val defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId()

            // An invalid ID means no default data SIM is set.
            if (defaultDataSubId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) return null

            if (appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                @Suppress("DEPRECATION")
                val activeInfo = subscriptionManager.getActiveSubscriptionInfo(defaultDataSubId)
                // From API 29 MCC and MNC come as strings; older versions give ints turned to
                // text, so a code like 01 becomes 1.
                return MobileConnectionInfo(
                    carrierName = activeInfo.carrierName?.toString(),
                    mcc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) activeInfo.mccString else activeInfo.mcc.toString(),
                    mnc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) activeInfo.mncString else activeInfo.mnc.toString(),
                    simSlot = activeInfo.simSlotIndex,
                    simSubId = defaultDataSubId,
                    isMetered = isMetered
                )
            }
        } catch (_: Exception) {
            // Ignore exceptions
        }
        return null
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun getWifiConnectionInfo(isMetered: Boolean?): WiFiConnectionInfo? {
        // This is read whatever the active transport is, so wifiInfo can be filled while the type
        // is MOBILE; its isMetered is null in that case.
        val winfo: WifiInfo = wifiManager.connectionInfo ?: return null
        return WiFiConnectionInfo(
            ssid = winfo.ssid.takeIf { it != "<unknown ssid>" }?.replace("\"", ""),
            bssid = winfo.bssid,
            rssi = winfo.rssi,
            frequency = winfo.frequency,
            linkSpeed = winfo.linkSpeed,
            isMetered = isMetered
        )
    }

    private fun hasAccessNetworkState(): Boolean {
        return appContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasReadPhoneState(): Boolean {
        return appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE])
    fun notifyConnectivityChanged() {
        // One snapshot is built per change and handed to every listener on the calling thread.
        val info = getCurrentConnectivityInfo()
        listeners.forEach { it.onConnectivityChanged(info) }
    }

    @SuppressLint("NewApi")
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    private fun registerSubscriptionListener() {
        try {
            // A 30-as (R) óta létezik a Executor-os overload → nem kell Handler
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                subscriptionManager.addOnSubscriptionsChangedListener(
                    /* executor = */ mainExecutor,
                    /* listener = */ subscriptionListener
                )
            } else {
                subscriptionManager.addOnSubscriptionsChangedListener(subscriptionListener)
            }
        } catch (_: SecurityException) {
            // READ_PHONE_STATE hiányzik → nem regisztrálunk, a hálózati callback viszi tovább
        }
    }


    /**
     * Duplicates are detected by equality and ignored without a second callback; a new listener
     * gets the current snapshot synchronously before this returns.
     */
    fun addListener(listener: ConnectivityListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
        // Immediately notify the new listener with the current state.
        listener.onConnectivityChanged(getCurrentConnectivityInfo())
    }

    fun removeListener(listener: ConnectivityListener) {
        listeners.remove(listener)
    }

    override suspend fun collect(): CollectResult {
        // Registered before the subscription listener exists, so network changes are tracked even
        // when phone-state permission is missing.
        connectivityManager.registerDefaultNetworkCallback(networkCallback)

        // The subscription listener is created on the main thread, which has a Looper.
        withContext(Dispatchers.Main) {
            subscriptionListener = object : OnSubscriptionsChangedListener() {
                override fun onSubscriptionsChanged() {
                    notifyConnectivityChanged()
                }
            }
        }

        // Without READ_PHONE_STATE, SIM switches trigger no update; only network changes and
        // explicit calls refresh listeners.
        if (hasReadPhoneState()) registerSubscriptionListener()

        // Kezdeti állapot push-olása
        notifyConnectivityChanged()

        return setReason(CollectResult.STARTED)
    }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE])
    fun getCurrentConnectivityInfo(): ConnectivityInfo {
        // Without ACCESS_NETWORK_STATE only the type UNKNOWN is set and every other field keeps
        // its default.
        if (!hasAccessNetworkState()) return ConnectivityInfo(connectivityType = ConnectivityType.UNKNOWN)

        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

        // Order decides ties: a network reporting both Wi-Fi and cellular counts as WIFI, and one
        // with neither (a bare VPN, for instance) counts as OTHER.
        val connectivityType = when {
            networkCapabilities == null -> ConnectivityType.NONE
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectivityType.WIFI
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectivityType.MOBILE
            else -> ConnectivityType.OTHER
        }
        // Metered means the NOT_METERED capability is absent, so a typical cellular link gives
        // true; no capabilities at all gives false.
        val isMetered = networkCapabilities?.let { !it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) } ?: false
        val isVpnActive = networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false

        return ConnectivityInfo(
            connectivityType = connectivityType,
            mobileInfo = getMobileConnectionInfo(if (connectivityType == ConnectivityType.MOBILE) isMetered else null),
            wifiInfo = getWifiConnectionInfo(if (connectivityType == ConnectivityType.WIFI) isMetered else null),
            isVpnActive = isVpnActive
        )
    }

    /**
     * Empty on missing permission, no active network, no link properties or any exception;
     * otherwise each DNS server's host address string.
     */
    internal fun getCurrentDnsServers(): List<String> {
        if (!hasAccessNetworkState()) return emptyList()

        return try {
            connectivityManager.activeNetwork?.let { network ->
                connectivityManager.getLinkProperties(network)?.dnsServers?.mapNotNull { it.hostAddress }
            } ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    internal fun getCurrentNatIps(): List<String> {
        if (!hasAccessNetworkState()) return emptyList()

        return try {
            // Each step short-circuits to the empty list when the network or its link properties
            // are absent.
            connectivityManager.activeNetwork
                ?.let { network -> connectivityManager.getLinkProperties(network) } // LinkProperties?
                ?.linkAddresses                                   // List<LinkAddress>
                ?.asSequence()
                ?.mapNotNull { it.address?.hostAddress }          // InetAddress? -> String?
                ?.map { it.substringBefore('%') }                 // IPv6 scope-id elvágása (pl. %wlan0)
                ?.filter { it.isNotBlank() }
                ?.distinct()
                ?.toList()
                ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }


    /**
     * Each unregister has its own try, so a failure in the first still lets the second run.
     */
    override suspend fun onStop() {
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (_: Exception) {}

        try {
            subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionListener)
        } catch (_: Exception) {}

        // Cleared last; after a restart, listeners must be added again to receive updates.
        listeners.clear()
    }

}
