/*
 * Keeps a snapshot of connection details for WebView info requests, updated by a default network
 * callback. setApplication must run first: it obtains the ConnectivityManager and registers the
 * callback. The callback's handlers build partial maps and pass them along with a set of keys to
 * clear. collectInfo returns whatever snapshot is current and ignores the request, and close
 * unregisters the callback.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import java.util.Locale

@RequiresApi(24)
internal class NetworkInfoProvider : WebViewInfoSource {

    /**
     * Volatile and replaced whole rather than mutated, so collectInfo sees either the old or the
     * new map written from the callback thread. Until a callback arrives it holds only
     * connection_type set to UNAVAILABLE.
     */
    @Volatile
    private var infoMap: Map<String, Any?> = mapOf(
        ConnectionInfoKey.CONNECTION_TYPE.name.lowercase(Locale.US) to "UNAVAILABLE"
    )
    /**
     * Lazy, so the same callback instance is registered and later unregistered.
     */
    private val networkCallback by lazy { createNetworkCallback() }
    private lateinit var connectivityManager: ConnectivityManager

    override fun setApplication(application: Application) {
        connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager

        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    override fun collectInfo(request: ConnectionInfoRequest): Map<String, Any?> {
        return infoMap
    }

    /**
     * Any exception is swallowed, including the one thrown when setApplication never ran and
     * connectivityManager is still uninitialized.
     */
    override fun close() {
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (_: Exception) {
            // no-op
        }
    }

    /**
     * Removes allKeys before adding newData so keys a handler did not fill drop out. On API 27,
     * for example, both private DNS keys are cleared and only dns_servers is re-added.
     */
    private fun createNetworkCallback() = NetworkStateCallback { newData, allKeys ->
        infoMap = infoMap - allKeys + newData
    }

    @RequiresApi(24)
    internal inner class NetworkStateCallback(
        private val infoUpdater: (
            Map<String, Any?>,
            Set<String>
        ) -> Unit
    ) : ConnectivityManager.NetworkCallback() {

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            val networkCallbackKeys = setOf(
                ConnectionInfoKey.DNS_SERVERS.name.lowercase(Locale.US),
                ConnectionInfoKey.PRIVATE_DNS_ACTIVE.name.lowercase(Locale.US),
                ConnectionInfoKey.PRIVATE_DNS_SERVER.name.lowercase(Locale.US)
            )
            val linkPropertiesMap = (mutableMapOf<String, Any?>()).apply {
                // Null host addresses become empty strings in the joined list, and an empty server
                // list becomes <not-available>.
                val dnsServers = linkProperties.dnsServers
                    .joinToString(",") { it.hostAddress ?: "" }
                    .ifEmpty { "<not-available>" }
                set(ConnectionInfoKey.DNS_SERVERS.name.lowercase(Locale.US), dnsServers)
                // Private DNS fields exist from API 28 (P); below that they stay absent after the
                // clear.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    set(
                        ConnectionInfoKey.PRIVATE_DNS_ACTIVE.name.lowercase(Locale.US),
                        linkProperties.isPrivateDnsActive
                    )
                    set(
                        ConnectionInfoKey.PRIVATE_DNS_SERVER.name.lowercase(Locale.US),
                        linkProperties.privateDnsServerName ?: "<not-available>"
                    )
                }
            }
            infoUpdater(linkPropertiesMap, networkCallbackKeys)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            val networkCallbackKeys = setOf(
                ConnectionInfoKey.VPN_ACTIVE.name.lowercase(Locale.US)
            )
            val capabilitiesMap = (mutableMapOf<String, Any?>()).apply {
                val networkDown = networkCapabilities.linkDownstreamBandwidthKbps
                set(ConnectionInfoKey.DOWNSTREAM.name.lowercase(Locale.US), networkDown)
                val networkUp = networkCapabilities.linkUpstreamBandwidthKbps
                set(ConnectionInfoKey.UPSTREAM.name.lowercase(Locale.US), networkUp)
                // A VPN shows either as its own transport or as a network lacking the NOT_VPN capability
                set(
                    ConnectionInfoKey.VPN_ACTIVE.name.lowercase(Locale.US),
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                )
            }

            // Entries from capabilitiesMap override connectionTypeMap on shared keys. Only
            // vpn_active is cleared first because downstream and upstream are rewritten on every
            // call here.
            val connectionTypeMap = ConnectionTypeMapper.mapConnectionType(
                connectivityManager.activeNetworkInfo
            )
            infoUpdater(connectionTypeMap + capabilitiesMap, networkCallbackKeys)
        }

        override fun onLost(network: Network) {
            val networkCallbackKeys = setOf(
                ConnectionInfoKey.DOWNSTREAM.name.lowercase(Locale.US),
                ConnectionInfoKey.UPSTREAM.name.lowercase(Locale.US),
                ConnectionInfoKey.VPN_ACTIVE.name.lowercase(Locale.US),
                ConnectionInfoKey.DNS_SERVERS.name.lowercase(Locale.US),
                ConnectionInfoKey.PRIVATE_DNS_ACTIVE.name.lowercase(Locale.US),
                ConnectionInfoKey.PRIVATE_DNS_SERVER.name.lowercase(Locale.US),
            )
            // Clears every link and capability key so no data from the lost network remains, then
            // merges whatever connectionTypeInfoOf gives for UNAVAILABLE.
            infoUpdater(
                connectionTypeInfoOf(ConnectionStatus.UNAVAILABLE),
                networkCallbackKeys
            )
        }
    }

}
