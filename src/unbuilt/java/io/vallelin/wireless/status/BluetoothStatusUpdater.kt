/*
 * Turns Bluetooth connection broadcasts into an Observable stream of BluetoothStatus values.
 * Subscribing checks that the adapter is enabled, registers a receiver for the configured actions,
 * and unregisters it when the subscription is disposed. Each matching broadcast is passed to
 * callAndExec with the pool, converted by getBluetoothStatusFromIntent and emitted. Broadcasts
 * without a device are logged and dropped.
 */
package io.vallelin.wireless.status

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import io.vallelin.wireless.utils.BluetoothUtils
import io.vallelin.wireless.utils.ThreadPoolExecutorUtils
import io.vallelin.wireless.utils.tryOnNext
import io.reactivex.Observable
import io.reactivex.disposables.Disposables
import java.util.concurrent.ThreadPoolExecutor

open class BluetoothStatusUpdater(
    val context: Context,
    val threadPoolExecutor: ThreadPoolExecutor,
    val actions: List<String> = listOf(
        BluetoothDevice.ACTION_ACL_CONNECTED,
        BluetoothDevice.ACTION_ACL_DISCONNECTED
    )
) {

    private val TAG: String = "BluetoothStatusUpdater"

    open fun observeBluetoothStatus(): Observable<BluetoothStatus> =
        Observable.create<BluetoothStatus> { emitter ->
            if (BluetoothUtils.isNotEnabled()) {
                // Fails the stream at once and registers nothing, so there is no receiver to
                // unregister later.
                emitter.tryOnError(Throwable("BtAdapter is not enabled or is null."))
                return@create
            }

            val receiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    ThreadPoolExecutorUtils.callAndExec(threadPoolExecutor) {
                        when (intent.action) {
                            in actions -> {
                                val bluetoothStatus: BluetoothStatus? =
                                    getBluetoothStatusFromIntent(intent)

                                if (bluetoothStatus != null) {
                                    emitter tryOnNext bluetoothStatus
                                } else {
                                    Log.w(TAG, "bluetoothDevice was null")
                                }
                            }
                        }
                    }
                }
            }

            val filterActions = IntentFilter()
            for (action in actions) {
                filterActions.addAction(action)
            }

            context.registerReceiver(receiver, filterActions)

            // Disposing the subscription is what unregisters the receiver; without this the
            // receiver would stay registered with the context after unsubscribe.
            emitter.setDisposable(Disposables.fromAction {
                context.unregisterReceiver(receiver)
            })
        }

    fun getBluetoothStatusFromIntent(intent: Intent): BluetoothStatus? {
        var bluetoothStatus: BluetoothStatus? = null

        // Fallback when EXTRA_RSSI is absent: an intent with no RSSI extra yields rssi -90, the
        // same as the BluetoothStatus default.
        val NO_RSSI: Short = -90
        var bluetoothDevice: BluetoothDevice? = null
        var status: String? = null
        var rssiValue = NO_RSSI

        bluetoothDevice =
            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

        // A missing device ends parsing with null, which the receiver logs instead of emitting.
        if (bluetoothDevice == null) {
            return null
        }

        rssiValue = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, NO_RSSI)

        // The broadcast action, such as ACL connected or disconnected, becomes the status string.
        status = intent.action

        bluetoothStatus =
            BluetoothStatus(bluetoothDevice, status, rssiValue.toInt())

        return bluetoothStatus
    }
}
