/*
 * Subscribes a legacy phone-state listener to service, data connection and cell info changes, and
 * keeps that listener in MobileCollector.
 */
package sdk.network

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import sdk.network.repository.collectors.mobile.MobileCollector

class MobileListenerRegistrar(private val telephonyManager: TelephonyManager) {

    fun run() {
        // Storing the listener keeps it referenced after run returns; the OR-ed flags let one
        // listen call cover all three events.
        MobileCollector.activeListeners = LegacyPhoneStateListener().also { listener ->
            @Suppress("DEPRECATION")
            telephonyManager.listen(
                listener,
                PhoneStateListener.LISTEN_SERVICE_STATE or
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE or
                        PhoneStateListener.LISTEN_CELL_INFO
            )
        }
    }
}
