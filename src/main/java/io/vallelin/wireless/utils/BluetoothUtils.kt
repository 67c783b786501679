/*
 * Reads Bluetooth details out of broadcast intents and classifies devices by radio type.
 * extractBluetoothScanData combines the device, RSSI and class helpers into one BluetoothScanData.
 * It yields null when the intent carries no device and fills a missing RSSI with -90.
 */
package io.vallelin.wireless.utils

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Parcelable
import io.vallelin.wireless.bt.BluetoothScanData
import io.vallelin.wireless.status.WirelessState

fun Intent.extractBluetoothClass(): BluetoothClass? {
    return if (hasExtra(BluetoothDevice.EXTRA_CLASS)) {
        getParcelableExtra<BluetoothClass>(BluetoothDevice.EXTRA_CLASS)
    } else {
        null
    }
}

/**
 * Yields null both when the extra is absent and when it holds something other than a
 * BluetoothDevice.
 */
fun Intent.extractBluetoothDevice(): BluetoothDevice? =
    getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as? BluetoothDevice

/**
 * The -90 default applies only if the extra exists but cannot be read as a short; an absent extra
 * gives null.
 */
fun Intent.extractBluetoothRssi(): Short? {
    return if (hasExtra(BluetoothDevice.EXTRA_RSSI)) {
        getShortExtra(BluetoothDevice.EXTRA_RSSI, -90)
    } else {
        null
    }
}

@JvmOverloads
fun Intent.extractBluetoothScanData(state: WirelessState, pointOfInterestData: List<Int>? = null): BluetoothScanData? {
    extractBluetoothDevice()?.let { bluetoothDevice ->
        val rssi: Short = extractBluetoothRssi() ?: -90
        // Fall back to the class carried by the intent when the device reports none
        val bluetoothClass = bluetoothDevice.bluetoothClass ?: extractBluetoothClass()
        // The time is stamped when the intent is parsed, not when the radio saw the device.
        val time = System.currentTimeMillis()
        return BluetoothScanData(bluetoothDevice, pointOfInterestData, bluetoothClass, rssi.toInt(), state, time)
    }
    return null
}

fun Intent.extractBondState(): Int? {
    return if (hasExtra(BluetoothDevice.EXTRA_BOND_STATE)) {
        getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
    } else {
        null
    }
}

/**
 * Dual-mode devices pass both this check and isBle.
 */
fun BluetoothDevice.isBtClassic(): Boolean = type == BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                                             type == BluetoothDevice.DEVICE_TYPE_DUAL

fun BluetoothDevice.isBle(): Boolean = type == BluetoothDevice.DEVICE_TYPE_LE ||
                                       type == BluetoothDevice.DEVICE_TYPE_DUAL
