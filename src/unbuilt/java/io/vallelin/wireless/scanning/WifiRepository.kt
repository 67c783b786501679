/*
 * Forwards Wi-Fi scan observation to the observer, either only listening for results or also
 * starting a scan; enabled defaults to false in both.
 */
package io.vallelin.wireless.scanning

import io.vallelin.wireless.wifi.WifiObserver
import io.vallelin.wireless.wifi.WifiScanData
import io.reactivex.Observable

open class WifiRepository(val wifiObserver: WifiObserver) {

    fun observeWifiScanData(enabled: Boolean = false): Observable<WifiScanData> {
        return wifiObserver.observeWifiScanData(enabled)
    }

    fun observeWifiScanDataAndStartScan(enabled: Boolean = false): Observable<WifiScanData> {
        return wifiObserver.observeWifiScanDataAndStartScan(enabled)
    }
}
