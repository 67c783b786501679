/*
 * Forwards only txPower, refRssi, data and companyId to Ucode.create; macAddress and RSSI are not
 * passed, and the result may be null.
 */
package io.vallelin.btparsing.ble.advertising.beacon.miscformats

import io.vallelin.btparsing.ble.advertising.ADManufacturerSpecific
import io.vallelin.btparsing.ble.advertising.ADManufacturerSpecificBuilder

/**
 * A builder class for Ucode beacons.
 */
class UcodeBuilder : ADManufacturerSpecificBuilder {
    override fun build(macAddress: String, RSSI: Int, txPower: Int, refRssi: Int, data: ByteArray, companyId: Int): ADManufacturerSpecific? {
        return Ucode.create(txPower, refRssi, data, companyId)
    }
}
