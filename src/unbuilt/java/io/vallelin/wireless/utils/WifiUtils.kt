/*
 * Turns Wi-Fi ScanResults into WifiScanData and derives the connection state. It does this by
 * comparing the result's BSSID with the WifiManager's current connection and its configured
 * networks.
 */
package io.vallelin.wireless.utils

import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import io.vallelin.wireless.status.WirelessState
import io.vallelin.wireless.wifi.WifiScanData

/**
 * Convert wifi scan result to [WifiScanData]
 */
fun ScanResult.convert(wifiManager: WifiManager): WifiScanData = WifiScanData(this,
        level, getState(wifiManager)).also {
    // Below this API level the time stays at its default of 0.
    if (AndroidApiUtils.isAtLeastJellyBeanMr1()) {
        it.time = WifiUtils.convertTimestampNanoToUnixTimeInMillis(this)
    }
}

fun ScanResult.getState(wifiManager: WifiManager): WirelessState {
    // The order matters: a result that matches both checks is reported as CONNECTED.
    return when {
        isConnected(wifiManager) -> WirelessState.CONNECTED
        isDisconnected(wifiManager) -> WirelessState.DISCONNECTED
        else -> WirelessState.DISCOVERED
    }
}

fun ScanResult.isConnected(wifiManager: WifiManager): Boolean {
    return wifiManager.connectionInfo.bssid == this.BSSID
}

fun ScanResult.isDisconnected(wifiManager: WifiManager): Boolean {
    // Only the first configured network's BSSID is compared, not the whole list.
    return wifiManager.configuredNetworks.map { it.BSSID }.firstOrNull() == this.BSSID
}
