/*
 * Describes the given network and reports it, with the IP info and a wifi flag, to the lost
 * listener.
 */
package io.ipinfo.device

import android.net.Network
import io.ipinfo.device.models.CellularNetwork
import io.ipinfo.device.models.IPInfo
import io.ipinfo.device.models.WifiNetwork
import io.ipinfo.device.utils.NetworkAddressResolver
import io.ipinfo.device.utils.isWifi

internal suspend fun IpInfoFetcher.reportNetworkInfo(network: Network, ipInfo: IPInfo) {
    // Only a WiFi network has its addresses resolved; for any other network, cellular details come
    // from the app context rather than from the network.
    val networkInfo = if (isWifi(appContext, network)) {
        WifiNetwork.fromAddressInfo(NetworkAddressResolver.resolve(appContext, network))
    } else {
        CellularNetwork.fromContext(appContext)
    }

    lostListener?.onResult(ipInfo, isWifi(appContext, network), networkInfo)
}
