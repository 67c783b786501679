/*
 * Completes the event listener with IP info and a WiFi description built from already resolved
 * address information.
 */
package io.ipinfo.device

import io.ipinfo.device.models.IPInfo
import io.ipinfo.device.models.WifiNetwork
import io.ipinfo.device.utils.NetworkAddressResolver

internal suspend fun IpInfoFetcher.deliverInfo(
    ipInfo: IPInfo,
    addressInfo: NetworkAddressResolver.NetworkAddressInfo,
) {
    eventListener?.onComplete(ipInfo, WifiNetwork.fromAddressInfo(addressInfo))
}
