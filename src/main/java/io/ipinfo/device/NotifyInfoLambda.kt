/*
 * Passes the info and cellular network details read from the fetcher's app context to
 * statusListener.onSuccess; yields null when no listener is set.
 */
package io.ipinfo.device

import io.ipinfo.device.models.CellularNetwork
import io.ipinfo.device.models.IPInfo

class NotifyInfoLambda(
    private val fetcher: IpInfoFetcher,
    private val info: IPInfo,
) {
    suspend operator fun invoke(): Unit? =
        fetcher.statusListener?.onSuccess(info, CellularNetwork.fromContext(fetcher.appContext))
}
