/*
 * Gson model pairing a network type and a VPN flag, either of which may be null.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName
import com.ixdatra.net.NetworkType

data class DeviceNetwork(
    @SerializedName("type")
    val type: NetworkType?,

    @SerializedName("vpn")
    val vpn: Boolean?
)
