/*
 * Builds a description of the given network and passes it, with the IP info, to the unavailable
 * listener.
 */
package io.ipinfo.device

import io.ipinfo.device.models.CellularNetwork
import io.ipinfo.device.models.IPInfo
import io.ipinfo.device.models.WifiNetwork
import io.ipinfo.device.utils.NetworkAddressResolver
import io.ipinfo.device.utils.isWifi
import android.net.Network

internal suspend fun IpInfoFetcher.notifyInfoResult(network: Network, ipInfo: IPInfo) {
    // A WiFi network gets its addresses resolved, while any other network is described by cellular
    // data taken from the app context.
    val networkInfo = if (isWifi(appContext, network)) {
        WifiNetwork.fromAddressInfo(NetworkAddressResolver.resolve(appContext, network))
    } else {
        CellularNetwork.fromContext(appContext)
    }

    // The boolean comes from a second isWifi call on the same network.
    unavailableListener?.onResult(ipInfo, isWifi(appContext, network), networkInfo)
}
