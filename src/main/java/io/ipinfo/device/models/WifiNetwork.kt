/*
 * Holds one Wi-Fi network's name, hardware identifier, addresses and security type;
 * fromAddressInfo copies each field from a NetworkAddressInfo and turns a null IPv6 list into an
 * empty list.
 */
package io.ipinfo.device.models

import io.ipinfo.device.utils.NetworkAddressResolver.NetworkAddressInfo

data class WifiNetwork(
  val ssid: String?,
  val bssid: String?,
  // extra, computed
  val ipv4: String?,
  val ipv6: List<String?>?,
  val securityType: WifiSecurityType?,
) : ExtraMarker {
  companion object {
    fun fromAddressInfo(
      details: NetworkAddressInfo
    ) =
      WifiNetwork(
        ssid = details.ssid(),
        bssid = details.bssid(),
        ipv4 = details.ipv4(),
        ipv6 = details.ipv6() ?: emptyList(),
        securityType = details.securityType()
      )
  }
}
