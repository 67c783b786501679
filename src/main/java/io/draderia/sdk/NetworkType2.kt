package io.draderia.sdk

/** The transport of the device's default network. */
enum class NetworkType2 {
    NONE,
    CELLULAR,
    WIFI,
    ETHERNET,
    OTHER,
}
