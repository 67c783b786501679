/*
 * Forwards each network event it overrides (available, lost, capabilities changed and unavailable)
 * to ConnectivityCollector.notifyConnectivityChanged. It does not look at the network or its
 * capabilities.
 */
package sdk.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import sdk.network.repository.collectors.connectivity.ConnectivityCollector

class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        ConnectivityCollector.notifyConnectivityChanged()
    }

    override fun onLost(network: Network) {
        ConnectivityCollector.notifyConnectivityChanged()
    }

    override fun onCapabilitiesChanged(
        network: Network, networkCapabilities: NetworkCapabilities
    ) {
        // Capability changes can arrive many times for one network, and each one produces a
        // separate notification.
        ConnectivityCollector.notifyConnectivityChanged()
    }

    override fun onUnavailable() {
        ConnectivityCollector.notifyConnectivityChanged()
    }
}
