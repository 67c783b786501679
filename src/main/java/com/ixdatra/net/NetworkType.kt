package com.ixdatra.net

import com.google.gson.annotations.SerializedName

/** The transport of the active network. */
enum class NetworkType {
    @SerializedName("bluetooth") BLUETOOTH,
    @SerializedName("cellular") CELLULAR,
    @SerializedName("ethernet") ETHERNET,
    @SerializedName("wifi") WIFI,
}
