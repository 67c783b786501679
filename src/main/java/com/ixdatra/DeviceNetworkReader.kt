/*
 * Copies the network type and VPN state from a status object, created anew by
 * NetworkProviderFactory on each read, into a DeviceNetwork.
 */
package com.ixdatra

import android.content.Context

object DeviceNetworkReader {
    fun read(context: Context): DeviceNetwork {
        val networkStatus = NetworkProviderFactory.createNetworkStatus(context)

        return DeviceNetwork(
            type = networkStatus.networkType,
            vpn = networkStatus.isVpn
        )
    }
}
