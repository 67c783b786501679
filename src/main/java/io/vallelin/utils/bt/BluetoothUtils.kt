/*
 * Reads Bluetooth broadcast extras from an Intent, with each helper returning null when the extra
 * is missing instead of a default value.
 */
package io.vallelin.utils.bt

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Parcelable

fun Intent.extractBluetoothClass(): BluetoothClass? {
    return if (hasExtra(BluetoothDevice.EXTRA_CLASS)) {
        getParcelableExtra(BluetoothDevice.EXTRA_CLASS)
    } else null
}


fun Intent.extractBluetoothDevice(): BluetoothDevice? {
    val device = getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE)
        
    // The extra is read as any Parcelable, so a missing extra and one of another type both end up
    // as null.
    if (device !is BluetoothDevice) {
        return null
    }
    
    return device
}


fun Intent.extractBluetoothRssi(): Short? {
    return if (hasExtra(BluetoothDevice.EXTRA_RSSI)) {
        // Because hasExtra already passed, the -90 default is used only when the stored extra
        // cannot be read as a short.
        getShortExtra(BluetoothDevice.EXTRA_RSSI, (-90).toShort())
    } else null
}


fun Intent.extractBondState(): Int? {
    return if (hasExtra(BluetoothDevice.EXTRA_BOND_STATE)) {
        getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
    } else null
}
