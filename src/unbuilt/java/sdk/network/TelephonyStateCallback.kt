/*
 * Receives telephony callbacks for service state, data connection, signal strength and display
 * info, and forwards each one to the matching static update method on MobileCollector. It holds no
 * state of its own. Events arrive only after it is registered with a TelephonyManager;
 * TelephonyCallback requires API 31.
 */
package sdk.network

import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import sdk.network.repository.collectors.mobile.MobileCollector

internal class TelephonyStateCallback :
    TelephonyCallback(),
    TelephonyCallback.ServiceStateListener,
    TelephonyCallback.DataConnectionStateListener,
    TelephonyCallback.SignalStrengthsListener,
    TelephonyCallback.DisplayInfoListener {

    override fun onServiceStateChanged(serviceState: ServiceState) {
        MobileCollector.updateSimCardServiceMetadata(serviceState)
    }

    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
        // MobileCollector takes networkType before the connection state, the reverse of this
        // callback's parameter order.
        MobileCollector.updateSimCardNetworkType(networkType, state)
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        MobileCollector.updateSignal(signalStrength)
    }

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        MobileCollector.updateSimCardDisplayInfo(telephonyDisplayInfo)
    }
}
