/*
 * Delivers loaded IP info to the config, together with cellular details read from the app context.
 */
package io.ipinfo.device

import io.ipinfo.device.models.CellularNetwork
import io.ipinfo.device.models.IPInfo

internal suspend fun IpInfoFetcher.notifyInfoCallback(ipInfo: IPInfo) {
    config?.onInfoLoaded(ipInfo, CellularNetwork.fromContext(appContext))
}
