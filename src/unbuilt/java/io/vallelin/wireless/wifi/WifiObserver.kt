/*
 * Exposes Wi-Fi scan results as an RxJava Observable backed by a BroadcastReceiver. Each
 * subscription registers its own receiver for the scan-results action, and disposing the
 * subscription unregisters that receiver. On every matching broadcast, the current scan results
 * are read on a background thread, converted with convert, and emitted one by one. The stream
 * never completes on its own.
 */
package io.vallelin.wireless.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import io.vallelin.wireless.utils.WifiUtils
import io.vallelin.wireless.utils.convert
import io.vallelin.wireless.utils.tryOnNext
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposables
import org.jetbrains.anko.doAsync

open class WifiObserver(
        val context: Context,
        val wifiManager: WifiManager? = WifiUtils.provideWifiManager(context),
        val scanResultsAvailableAction: String = WifiManager.SCAN_RESULTS_AVAILABLE_ACTION
) {

    open fun observeWifiScanData(isLockedDownOnCreate: Boolean = false, actionAfterCreate: () -> Unit = {}): Observable<WifiScanData> {
        return Observable.create<WifiScanData> { e: ObservableEmitter<WifiScanData> ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {

                    doAsync {
                        if (intent.action == scanResultsAvailableAction) {
                            // With a null WifiManager, broadcasts are still received but nothing
                            // is emitted.
                            wifiManager?.let { wm ->
                                wm.scanResults.forEach {
                                    e.tryOnNext(it.convert(wm))
                                }
                            }
                        }
                    }
                }
            }
            context.registerReceiver(receiver, IntentFilter(scanResultsAvailableAction))
            e.setDisposable(Disposables.fromAction {
                context.unregisterReceiver(receiver)
            })

            // This runs only after the receiver is registered, so a scan started here cannot
            // finish before its results are listened for.
            actionAfterCreate()
        }
    }

    open fun observeWifiScanDataAndStartScan(isLockedDownOnCreate: Boolean = false): Observable<WifiScanData> =
        observeWifiScanData(actionAfterCreate = { wifiManager?.startScan() })

}
