/*
 * Records the BSSID of a WiFi network that reports a captive portal, but only while
 * WiFiCollector's reason is STARTED. Networks with no connection info, no network id, or a null or
 * empty BSSID are skipped. Exceptions are swallowed so the callback never throws.
 */
package sdk.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import sdk.network.repository.collectors.wifi.WiFiCollector

private class WifiNetworkCallback : ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        try {
            if (WiFiCollector.reason == CollectResult.STARTED &&
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
            ) {
                val wifiInfo = WiFiCollector.wifiManager.connectionInfo
                // A networkId of -1 means the device is not associated with a configured network.
                if (wifiInfo == null || wifiInfo.networkId == -1) return
                val bssid = wifiInfo.bssid ?: return
                if (bssid.isEmpty()) return

                WiFiCollector.captivePortalManager.recordBssid(bssid)

                WiFiCollector.TAG
            }
        } catch (e: Exception) {
            WiFiCollector.TAG
            e.message
        }
    }
}
