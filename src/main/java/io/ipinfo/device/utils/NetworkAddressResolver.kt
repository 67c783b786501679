package io.ipinfo.device.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import io.ipinfo.device.models.WifiSecurityType
import java.net.Inet4Address
import java.net.Inet6Address

/** Reads the addresses of a network and, for Wi-Fi, the access point it is joined to. */
object NetworkAddressResolver {

    class NetworkAddressInfo(
        private val ssid: String?,
        private val bssid: String?,
        private val ipv4: String?,
        private val ipv6: List<String?>?,
        private val securityType: WifiSecurityType?,
    ) {
        fun ssid() = ssid
        fun bssid() = bssid
        fun ipv4() = ipv4
        fun ipv6() = ipv6
        fun securityType() = securityType
    }

    fun resolve(context: Context, network: Network): NetworkAddressInfo {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val addresses = cm.getLinkProperties(network)?.linkAddresses.orEmpty().map { it.address }
        @Suppress("DEPRECATION")
        val wifiInfo: WifiInfo? = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
            ?.connectionInfo
        return NetworkAddressInfo(
            ssid = wifiInfo?.ssid?.removeSurrounding("\""),
            bssid = wifiInfo?.bssid,
            ipv4 = addresses.filterIsInstance<Inet4Address>().firstOrNull()?.hostAddress,
            ipv6 = addresses.filterIsInstance<Inet6Address>().map { it.hostAddress },
            securityType = wifiInfo?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.S }
                ?.let { WifiSecurityType.fromWifiInfo(it) },
        )
    }
}
