/*
 * Passes the info and a WifiNetwork built from the resolved address info to the fetcher's
 * resultListener.onResult; invoking yields null when no result listener is set.
 */
package io.ipinfo.device

import io.ipinfo.device.models.IPInfo
import io.ipinfo.device.models.WifiNetwork
import io.ipinfo.device.utils.NetworkAddressResolver

class NotifyInfoWithSourceLambda(
    private val fetcher: IpInfoFetcher,
    private val info: IPInfo,
    private val addressInfo: NetworkAddressResolver.NetworkAddressInfo,
) {
    suspend operator fun invoke(): Unit? =
        fetcher.resultListener?.onResult(info, WifiNetwork.fromAddressInfo(addressInfo))
}
