/*
 * Holds one Bluetooth device's scan result as a Gson-serializable record, adding to
 * AbstractScanData the device, its class, raw and JSON scan record, and a list of connected
 * profile ids. State and profiles are merged in place through addStateAndProfile, which returns
 * the same instance so a caller can emit it directly.
 */
package io.vallelin.wireless.bt

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

import io.vallelin.wireless.models.AbstractScanData
import io.vallelin.wireless.status.WirelessState
import io.vallelin.wireless.utils.isBle
import io.vallelin.wireless.utils.isBtClassic

/**
 * [BluetoothDevice] model.
 */
class BluetoothScanData(@SerializedName("device")
                        val device: BluetoothDevice,

                        @SerializedName("connected_profiles")
                        var connectedProfiles: List<Int>? = null,

                        @SerializedName("bluetoothClass")
                        var bluetoothClass: BluetoothClass? = null,

                        @SerializedName("rssi")
                        override var rssi: Int = -90,

                        @SerializedName("state")
                        override var state: WirelessState? = null,

                        @SerializedName("time")
                        override var time: Long? = System.currentTimeMillis(),

                        @SerializedName("scanRecordByteArray")
                        var scanRecordByteArray: ByteArray? = null,

                        @SerializedName("scanRecordJsonObject")
                        var scanRecordJsonObject: JsonObject? = null) :

        AbstractScanData(rssi, state, time),
        BtStateAndProfileListener {

    val isBle: Boolean
        get() = device.isBle()

    val isBtClassic: Boolean
        get() = device.isBtClassic()

    override fun addStateAndProfile(stateToAdd: WirelessState, profilesToAdd: List<Int>): BluetoothScanData {
        this.state = stateToAdd

        // Appends rather than replaces: existing [1] plus added [2, 3] gives [1, 2, 3], duplicates
        // kept; with no list yet, the added list is used as is.
        this.connectedProfiles = connectedProfiles?.plus(profilesToAdd)
                ?: profilesToAdd

        return this
    }

}
