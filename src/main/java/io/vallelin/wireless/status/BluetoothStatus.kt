/*
 * Holds a Bluetooth device, its action string and signal strength (rssi, default -90).
 */
package io.vallelin.wireless.status

import android.bluetooth.BluetoothDevice

data class BluetoothStatus(
    val bluetoothDevice: BluetoothDevice?,
    val status: String?,
    val rssi: Int? = -90
)
