/*
 * Maps the integer security type reported by an Android WifiInfo onto a closed set of singleton
 * cases, then renders each case as a coarse base name and, for some cases, a finer detailed name.
 * A case normally comes from fromWifiInfo and is then rendered with getBaseName or
 * getDetailedName; both when blocks cover every case without an else, so adding a case means
 * updating both.
 */
package io.ipinfo.device.models

import android.net.wifi.WifiInfo

sealed class WifiSecurityType {
  object Unknown : WifiSecurityType()

  object Open : WifiSecurityType()

  object Wep : WifiSecurityType()

  object Psk : WifiSecurityType()

  object Eap : WifiSecurityType()

  object Sae : WifiSecurityType()

  object EapWpa3192 : WifiSecurityType()

  object Owe : WifiSecurityType()

  object WapiPsk : WifiSecurityType()

  object WapiCert : WifiSecurityType()

  object EapWpa3 : WifiSecurityType()

  object Other : WifiSecurityType()

  companion object {
    @Suppress("DEPRECATION", "MagicNumber")
    fun fromWifiInfo(wifiInfo: WifiInfo): WifiSecurityType {
      // Values 11 and 12 collapse into Other, while 10 and any other unlisted value fall to the
      // else branch and yield Unknown, the same as -1.
      return when (wifiInfo.currentSecurityType) {
        -1 -> Unknown // WifiInfo.SECURITY_TYPE_UNKNOWN
        0 -> Open // WifiInfo.SECURITY_TYPE_OPEN
        1 -> Wep // WifiInfo.SECURITY_TYPE_WEP
        2 -> Psk // WifiInfo.SECURITY_TYPE_PSK
        3 -> Eap // WifiInfo.SECURITY_TYPE_EAP
        4 -> Sae // WifiInfo.SECURITY_TYPE_SAE
        5 -> EapWpa3192 // WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT
        6 -> Owe // WifiInfo.SECURITY_TYPE_OWE
        7 -> WapiPsk // WifiInfo.SECURITY_TYPE_WAPI_PSK
        8 -> WapiCert // WifiInfo.SECURITY_TYPE_WAPI_CERT
        9 -> EapWpa3 // WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE
        11, // WifiInfo.SECURITY_TYPE_PASSPOINT_R1_R2
        12, // WifiInfo.SECURITY_TYPE_PASSPOINT_R3
          -> {
          Other
        }

        else -> Unknown
      }
    }
  }

  /**
   * Several cases share one group name: Sae and WapiPsk both report "psk", and Other reports "eap"
   * alongside the enterprise types.
   */
  fun getBaseName(): String {
    return when (this) {
      Open, Owe -> "open"
      Wep -> "wep"
      Psk, Sae, WapiPsk -> "psk"
      Eap,
      WapiCert,
      EapWpa3,
      EapWpa3192,
      Other,
        -> "eap"
      Unknown -> "unknown"
    }
  }

  /**
   * Returns null for the classic types, whose base name already says enough, and for Unknown and
   * Other; otherwise it names the case within its group, e.g. Sae has base "psk" but detailed
   * "sae".
   */
  fun getDetailedName(): String? {
    return when (this) {
      Psk,
      Wep,
      Eap,
      Open,
        -> null
      Owe -> "owe"
      Sae -> "sae"
      EapWpa3 -> "eap-wpa3"
      WapiPsk -> "wapi-psk"
      WapiCert -> "wapi-cert"
      EapWpa3192 -> "eap-wpa3-192"
      Unknown,
      Other,
        -> null
    }
  }
}
