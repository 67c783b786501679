/*
 * Supplies default register and unregister steps for any type that provides a BroadcastReceiver
 * and an IntentFilter; provideReceiver is called again for each step.
 */
package io.vallelin.locs.state.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import io.vallelin.locs.common.utils.tryCatchThrowable

internal interface ReceiverContract {

    fun provideIntentFilter(): IntentFilter

    fun provideReceiver(): BroadcastReceiver

    fun registerReceiver(context: Context?) {
        tryCatchThrowable {
            context?.run {
                registerReceiver(
                    provideReceiver(),
                    provideIntentFilter())
            }
        }
    }

    /**
     * A null context does nothing, and a throwable from Android is handed to tryCatchThrowable,
     * for example when unregistering a receiver that was never registered.
     */
    fun unregisterReceiver(context: Context?) {
        tryCatchThrowable {
            context?.run {
                unregisterReceiver(provideReceiver())
            }
        }
    }

}
