package io.ipinfo.device.models

import io.ipinfo.device.utils.buildQueryString

data class DeviceInfo2(
    var deviceId: String = "",
    var language: String = "",
    var timezone: String = "",
    var cellState: NetworkType2?,
    var vpn: String = "0",
    var privateIP: String = "",
    var publicIP: String = "",
    var ssid: String = "",
    var bssid: String = "",
    var hash: String = "",
    val l: String = "0",
    val networkState: WifiSecurityType?,
) {

    override fun toString(): String {
        // Null cellState or networkState leaves null values in the map for buildQueryString to
        // handle. hash is not part of this query, and deviceId is passed separately rather than as
        // a key.
        val query = mutableMapOf(
            "language" to language,
            "timezone" to timezone,
            "cs" to cellState?.queryValue(),
            "v" to vpn,
            "private" to privateIP,
            "public" to publicIP,
            "ssid" to ssid,
            "bssid" to bssid,
            "st" to networkState?.getBaseName(),
            "stx" to networkState?.getDetailedName(),
            "l" to l,
        )

        return buildQueryString(query, deviceId)
    }
}
