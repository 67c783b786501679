package sdk.network

import kotlinx.coroutines.launch
import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.network.repository.collectors.connectivity.ConnectivityListener
import sdk.network.repository.collectors.wifi.WiFiCollector

/**
 * A dedicated listener that monitors connectivity changes specifically for
 * WiFi-BSSID changes to trigger a router identification job when the
 * BSSID changes.
 */
internal class WiFiBssidChangeListener : ConnectivityListener {

    /**
     * Each new BSSID starts a router lookup. Leaving WiFi clears the stored router state.
     */
    override fun onConnectivityChanged(info: ConnectivityInfo) {
        val currentBssid = info.wifiInfo?.bssid

        // WiFi with no BSSID matches neither branch, so the stored state stays unchanged.
        if (info.type == ConnectivityType.WIFI && currentBssid != null) {
            // We are on WiFi. Check if the BSSID has actually changed.
            if (currentBssid != WiFiCollector.lastBssid) {
                // The router has changed. Update the tracker and trigger discovery.
                WiFiCollector.lastBssid = currentBssid
                // Only the newest lookup is kept running, and it replaces any lookup still running
                // for an older BSSID.
                WiFiCollector.discoveryJob?.cancel() // Cancel any previous discovery job
                WiFiCollector.discoveryJob = WiFiCollector.scope.launch {
                    RouterInfoLookupJob.discoverRouterInfoIfNeeded(currentBssid)
                }
            }
        } else if (info.type != ConnectivityType.WIFI) {
            // We are NOT on WiFi. Reset the state.
            WiFiCollector.lastBssid = null
            // lastBssid is cleared here, so reconnecting to the same router starts a new lookup.
            WiFiCollector.currentRouterInfo = null
            WiFiCollector.discoveryJob?.cancel()
        }
    }
}
