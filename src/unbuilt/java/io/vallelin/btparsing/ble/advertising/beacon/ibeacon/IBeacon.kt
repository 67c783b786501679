/*
 * Treats a manufacturer-specific advertisement as an iBeacon. The constructor passes every field
 * to SimpleBeacon and then parses the raw bytes. create guards construction with a length check,
 * and toString reports uuid, major, minor and power.
 */
package io.vallelin.btparsing.ble.advertising.beacon.ibeacon

import io.vallelin.btparsing.ble.advertising.beacon.SimpleBeacon

/**
 * A beacon with the Apple iBeacon format.
 */
class IBeacon : SimpleBeacon {

    @JvmOverloads
    constructor (macAddress: String = "", rssi: Int = -90, txPower: Int = 26, refRssi: Int = 255, data: ByteArray = byteArrayOf(0x4C.toByte(), 0x00.toByte(), 0x02.toByte(), 0x15.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(),
            0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(),
            0x00.toByte(), 0x00.toByte()), companyId: Int = 76): super(macAddress, rssi, txPower, refRssi, data, companyId) {

        // Parsing runs only after the superclass constructor has finished with the same data.
        parse(data)
    }

    override fun toString(): String {
        return String.format("%s(UUID=%s,Major=%d,Minor=%d,Power=%d)", TAG, uuid, major, minor, power)
    }

    companion object {

        const val TAG = "IBeacon"

        private const val serialVersionUID = 2L

        const val COMPANY_ID = 0x004C

        // Returns null when the payload is missing or shorter than an iBeacon frame
        @JvmStatic
        fun create(macAddress: String, RSSI: Int, txPower: Int, refRssi: Int, bytes: ByteArray?,
                   companyId: Int): IBeacon? {
            // Requires at least 25 bytes, the size of the default data array: a 24-byte or null
            // payload gives null.
            return if (bytes != null && bytes.size >= 25) IBeacon(macAddress, RSSI, txPower, refRssi, bytes, companyId)
            else
                null
        }
    }


}
