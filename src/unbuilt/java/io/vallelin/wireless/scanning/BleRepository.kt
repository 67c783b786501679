/*
 * Passes BLE scan requests straight to the scanner and returns its stream of Bluetooth scan data.
 */
package io.vallelin.wireless.scanning

import io.vallelin.wireless.ble.BleScanner
import io.vallelin.wireless.bt.BluetoothScanData
import io.reactivex.Observable

open class BleRepository(val bleScanner: BleScanner) {

    fun observeBleScan(enabled: Boolean = false): Observable<BluetoothScanData> {
        return bleScanner.observeBluetoothScanData(enabled)
    }
}
