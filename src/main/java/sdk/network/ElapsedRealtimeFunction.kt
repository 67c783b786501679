/*
 * Exposes the device's elapsed-time clock, in milliseconds since boot, as a callable function.
 */
package sdk.network

import android.os.SystemClock

/**
 * Function wrapper returning [SystemClock.elapsedRealtime].
 */
object ElapsedRealtimeFunction : () -> Long {

    override fun invoke(): Long {

        return SystemClock.elapsedRealtime()

    }

}
