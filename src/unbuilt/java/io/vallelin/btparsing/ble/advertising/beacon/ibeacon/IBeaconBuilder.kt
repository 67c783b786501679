/*
 * Forwards every argument unchanged to IBeacon.create, so build yields null for a null payload or
 * one shorter than 25 bytes.
 */
package io.vallelin.btparsing.ble.advertising.beacon.ibeacon

import io.vallelin.btparsing.ble.advertising.ADManufacturerSpecific
import io.vallelin.btparsing.ble.advertising.ADManufacturerSpecificBuilder

/**
 * A builder class for iBeacons.
 */
class IBeaconBuilder : ADManufacturerSpecificBuilder {
    override fun build(macAddress: String, RSSI: Int, txPower: Int, refRssi: Int, data: ByteArray, companyId: Int): ADManufacturerSpecific? {
        return IBeacon.create(macAddress, RSSI, txPower, refRssi, data, companyId)
    }
}
