/*
 * Turns Bluetooth discovery into an RxJava Observable of BluetoothScanData. Call init first so the
 * state-and-profile helper is set up against the default adapter. Each subscription may start
 * discovery, then registers a receiver for ACTION_FOUND broadcasts and emits each found device.
 * When the request asks for state, each device is first enriched with its connection state and
 * profiles. Disposing unregisters the receiver and cancels discovery.
 */
package io.vallelin.wireless.discovery

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import io.vallelin.wireless.ble.BluetoothStateAndProfileHelper
import io.vallelin.wireless.bt.BluetoothScanData
import io.vallelin.wireless.scanning.ScannerRequest
import io.vallelin.wireless.status.WirelessState
import io.vallelin.wireless.utils.extractBluetoothScanData
import io.vallelin.wireless.utils.tryCatchOnError
import io.vallelin.wireless.utils.tryOnNext
import io.reactivex.Observable
import io.reactivex.disposables.Disposables

import org.jetbrains.anko.doAsync

/**
 * [BtDiscoveryScanner] scans for [BluetoothDevice]s via Bluetooth discovery.
 */
open class BtDiscoveryScanner(val context: Context,
                              val stateAndProfileHelper: BluetoothStateAndProfileHelper = BluetoothStateAndProfileHelper(context)) {

    val TAG = "BtDiscoveryScanner"

    /**
     * onReady runs with this scanner as receiver only after the helper reports success; on failure
     * the error is just logged and onReady never runs.
     */
    fun init(onReady: BtDiscoveryScanner.() -> Unit) {
        BluetoothAdapter.getDefaultAdapter().let { btAdapter ->
            stateAndProfileHelper.init(
                    btAdapter = btAdapter,
                    onSuccess = { onReady(this) },
                    onFail = { e -> Log.e(TAG, "", e) })
        }
    }

    open fun observeBtDiscoveryScanData(scannerRequest: ScannerRequest): Observable<BluetoothScanData> {
        return Observable.create { emitter ->

            if (scannerRequest.startScan) try {
                // With a null default adapter, starting discovery is skipped without error, and
                // the receiver below is still registered.
                BluetoothAdapter.getDefaultAdapter()?.let { btAdapter ->
                    btAdapter.startDiscovery().let { discoveryStarted ->
                        if (!discoveryStarted) {
                            // A false result from startDiscovery errors the stream and returns
                            // before the receiver is registered, so no disposable is set.
                            emitter.tryCatchOnError(Throwable("BtAdapter is not enabled or is null."))
                            return@create
                        }
                    }
                }
            } catch (throwable: Throwable) {
                /* no-op */
            }


            object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    // Parsing and the optional state lookup run on a background thread, not on the
                    // thread that delivers the broadcast.
                    doAsync {

                        when (intent.action) {
                            BluetoothDevice.ACTION_FOUND -> {

                                val btScanData = intent.extractBluetoothScanData(
                                        state = WirelessState.DISCOVERED)

                                // Broadcasts that yield no scan data or no device emit nothing.
                                btScanData?.device?.let {

                                    emitter.tryOnNext(if (scannerRequest.includeState)
                                        stateAndProfileHelper.addStateAndProfiles(btScanData, it)
                                    else {
                                        btScanData
                                    })
                                }

                            }

                            else -> return@doAsync

                        }

                    }
                }

            }.let { btDiscoverReceiver ->

                context.registerReceiver(btDiscoverReceiver, IntentFilter(BluetoothDevice.ACTION_FOUND))

                // On dispose, discovery is cancelled even when this request had startScan false.
                emitter.setDisposable(Disposables.fromAction {

                    context.unregisterReceiver(btDiscoverReceiver)

                    BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()

                })

            }

        }
    }

}
