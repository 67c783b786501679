/*
 * Tracks the device's default network and reports its transport as a ConnectivityStatus.
 * Construction registers a default-network callback and computes the status once. Every
 * onAvailable or onLost then recomputes it from activeNetwork and hands it to
 * onConnectivityChanged. The callback stays registered with the system until unregister is called.
 */
package com.calbevan.background_service_plugin.handler

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.calbevan.background_service_plugin.data.ConnectivityStatus

class NetworkStatusMonitor(
    context: Context,
    private val onConnectivityChanged: (ConnectivityStatus) -> Unit
) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Only availability and loss trigger a refresh. A capability change on the same network does
     * not call updateStatus.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            updateStatus()
        }

        override fun onLost(network: Network) {
            updateStatus()
        }
    }

    var status: ConnectivityStatus = ConnectivityStatus.none
        private set

    init {
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        // onConnectivityChanged runs here, inside the constructor, so the caller's lambda cannot
        // rely on the monitor reference being assigned yet.
        updateStatus()  // Chama imediatamente para setar o status inicial
    }

    fun unregister() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    private fun updateStatus() {
        val network = connectivityManager.activeNetwork

        // Se não tiver rede ativa
        status = if (network == null) {
            ConnectivityStatus.none
        } else {
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            // Se o network está ativo, mas não me der capacidades sao outros
            if (capabilities == null) {
                ConnectivityStatus.other
            } else {
                // Pelo tipo de transporte, defino o tipo de conexão
                when {
                    // Branch order sets precedence. A network reporting both cellular and VPN
                    // transports is classified as mobile, so vpn is chosen only when no earlier
                    // transport matches.
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectivityStatus.wifi
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectivityStatus.mobile
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectivityStatus.ethernet
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> ConnectivityStatus.bluetooth
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> ConnectivityStatus.vpn
                    else -> ConnectivityStatus.other
                }
            }
        }
        // Fires on every update, including the first one from init, whether or not the status
        // changed.
        onConnectivityChanged(status)
    }
}
