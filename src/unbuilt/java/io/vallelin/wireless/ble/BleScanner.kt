/*
 * Wraps BLE scanning in an RxJava Observable. Subscribing builds a callback that forwards scan
 * results and errors to the emitter, then starts a scanner chosen by API level. Disposing the
 * subscription stops that scanner, and failures while stopping are routed to the emitter.
 * includeState is passed unchanged to the scanner's start call.
 */
package io.vallelin.wireless.ble

import android.content.Context
import io.vallelin.wireless.bt.BluetoothScanData
import io.vallelin.wireless.utils.AndroidApiUtils
import io.vallelin.wireless.utils.BluetoothUtils
import io.vallelin.wireless.utils.tryCatchOnError
import io.vallelin.wireless.utils.tryOnNext
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposables

open class BleScanner internal constructor(val context: Context) {

    val tag = "BleScanner"

    open fun observeBluetoothScanData(includeState: Boolean = false): Observable<BluetoothScanData> =
        Observable.create<BluetoothScanData> { emitter ->

            val bleScanCallback = object : BleScanCallback {

                override fun bleNotSupported() = tryCatchOnError(emitter, BleNotSupported())

                // Each batch is flattened, so subscribers receive one item per result in list
                // order.
                override fun onBluetoothScanDataCollected(bleScanCallbackData: MutableList<BluetoothScanData>) {
                    bleScanCallbackData.forEach { bluetoothScanData ->
                        tryOnNext(emitter, bluetoothScanData)
                    }
                }

                override fun onError(errorMessage: String) {
                    tryCatchOnError(emitter, Throwable("There was an error: $errorMessage"))
                }
            }

            when {
                // Branches are checked in order, so a disabled adapter is reported as
                // BleNotSupported before any API check. If no branch matches, nothing is emitted
                // and no disposable is set.
                BluetoothUtils.isNotEnabled() -> {
                    tryCatchOnError(emitter, BleNotSupported())
                    return@create
                }
                AndroidApiUtils.isBelowApi18() -> {
                    tryCatchOnError(emitter, BleNotSupported())
                    return@create
                }
                AndroidApiUtils.is18Through20() -> startBleScanner18(bleScanCallback, emitter, includeState)
                AndroidApiUtils.is21AndAbove() -> startBleScanner21(bleScanCallback, emitter, includeState)

            }
        }

    fun startBleScanner18(bleScanCallback: BleScanCallback, emitter: ObservableEmitter<BluetoothScanData>, includeState: Boolean = false) {

        val bleScanner = BleScanner18(context, bleScanCallback)

        bleScanner.startScanForBluetoothScanData(includeState)

        // The disposable is registered after the scan starts, so disposing stops this scanner. A
        // throw from stopScan becomes an error on the emitter instead of escaping.
        emitter.setDisposable(Disposables.fromAction {
            try {
                bleScanner.stopScan()
            } catch (throwable: Throwable) {
                tryCatchOnError(emitter, throwable)
            }
        })
    }

    fun startBleScanner21(bleScanCallback: BleScanCallback, emitter: ObservableEmitter<BluetoothScanData>, includeState: Boolean) {

        val bleScanner = BleScanner21(context, bleScanCallback)

        // The API 21 scanner is started from the lambda handed to init rather than directly.
        bleScanner.init { it.startScanForBluetoothScanData(includeState) }

        emitter.setDisposable(Disposables.fromAction {
            try {
                bleScanner.stopScan()
            } catch (throwable: Throwable) {
                tryCatchOnError(emitter, throwable)
            }
        })
    }
}
