package io.vallelin.wireless.status

/**
 * State of a scanned Wi-Fi network or Bluetooth device, as set by the scanners and the
 * Bluetooth state/profile helper.
 */
enum class WirelessState {
    DISCOVERED,
    PAIRED,
    CONNECTED,
    CONNECTED_AUDIO,
    DISCONNECTED
}
