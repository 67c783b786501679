package io.vallelin.wireless.bt

import io.vallelin.wireless.status.WirelessState

/**
 * Adds a [BluetoothDevice]'s [WirelessState] & any connected BT profile's to the [BluetoothDevice]
 */
interface BtStateAndProfileListener {

    /**
     * With the default empty list only the state changes.
     */
    fun addStateAndProfile(stateToAdd: WirelessState,
                           profilesToAdd: List<Int> = emptyList()): BluetoothScanData

}
