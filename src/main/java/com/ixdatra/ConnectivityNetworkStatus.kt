/*
 * Describes the current network from ConnectivityManager capabilities through three lazy values.
 * The manager is resolved first, then the active network, then its capabilities, and each value is
 * computed once and kept. So an instance reports the network as it was on first access, and a new
 * instance is needed to see a later change. Any lookup that fails or throws leaves its value null,
 * and the properties then report null.
 */
package com.ixdatra

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.ixdatra.net.NetworkType

class ConnectivityNetworkStatus(context: Context) : NetworkSnapshot {

    private val connectivityManager by lazy { resolveConnectivityManager(context) }

    private val capabilities by lazy { loadCapabilities() }
    private val activeNetwork by lazy { fetchActiveNetwork() }

    override val networkType: NetworkType?
        get() = when {
            // Checks run in this order and the first match wins, so a network reporting both
            // cellular and Wi-Fi transports gives CELLULAR, and Bluetooth outranks all the others.
            hasTransport(
                NetworkCapabilities.TRANSPORT_BLUETOOTH
            ) -> NetworkType.BLUETOOTH

            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            // Wi-Fi Aware is reported as plain WIFI; a network with none of these transports, such
            // as VPN only, gives null.
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> NetworkType.WIFI
            else -> null
        }

    /**
     * Null, not false, when no capabilities could be loaded, which lets callers tell "unknown"
     * from "not a VPN".
     */
    override val isVpn: Boolean?
        get() = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)

    private fun hasTransport(transport: Int): Boolean {
        // Compared with true so missing capabilities count as lacking the transport.
        return capabilities?.hasTransport(transport) == true
    }

    private fun fetchActiveNetwork(): Network? {
        return runCatching {
            connectivityManager?.activeNetwork
        }.getOrNull()
    }

    private fun loadCapabilities(): NetworkCapabilities? {
        return runCatching {
            // Reading activeNetwork here triggers its lazy initializer, which in turn resolves
            // connectivityManager.
            val activeNetwork = activeNetwork
            val connectivityManager = connectivityManager
            if (activeNetwork != null && connectivityManager != null) {
                connectivityManager.getNetworkCapabilities(activeNetwork)
            } else {
                null
            }
        }.getOrNull()
    }

    private fun resolveConnectivityManager(context: Context): ConnectivityManager? {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }
}
