/*
 * Supplies Bluetooth discovery scan data by handing the whole request to the discovery scanner.
 */
package io.vallelin.wireless.scanning

import io.vallelin.wireless.bt.BluetoothScanData
import io.vallelin.wireless.discovery.BtDiscoveryScanner
import io.vallelin.wireless.utils.tryOnNext
import io.reactivex.Observable

class BtDiscoveryRepository(val btDiscoveryScanner: BtDiscoveryScanner) {

    /**
     * If [ScannerRequest.includeState] is true, waits for the scanner to be initialized
     * before observing its scan data.
     */
    fun observeBtDiscoveryScan(scannerRequest: ScannerRequest = ScannerRequest()): Observable<BluetoothScanData> {
        if (scannerRequest.includeState) {
            // The scanner from the init callback is emitted once and the source completes. flatMap
            // therefore subscribes to that scanner's data only after initialization, and the
            // result ends when that data stream ends.
            return Observable.create<BtDiscoveryScanner> { emitter ->
                btDiscoveryScanner.init { emitter.tryOnNext(it); emitter.onComplete() }
            }
                .flatMap {
                    it.observeBtDiscoveryScanData(scannerRequest)
                }
        }

        // Without includeState, subscribes to the scanner directly with no initialization step.
        return btDiscoveryScanner.observeBtDiscoveryScanData(scannerRequest)
    }
}
