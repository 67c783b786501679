package io.ipinfo.device

/** The kind of network an update is about. */
enum class Transport {
    WIFI,
    CELLULAR,
    VPN,
}
