/*
 * Forwards telephony callbacks for signal strength, service state, data connection, display info
 * and cell info straight into MobileCollector's update methods, one call per event.
 */
package sdk.network

import android.telephony.CellInfo
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import sdk.network.repository.collectors.mobile.MobileCollector

class MobileTelephonyCallback :
        TelephonyCallback(),
        TelephonyCallback.SignalStrengthsListener,
        TelephonyCallback.ServiceStateListener,
        TelephonyCallback.DataConnectionStateListener,
        TelephonyCallback.DisplayInfoListener,
        TelephonyCallback.CellInfoListener
{

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        MobileCollector.updateSimCardDisplayInfo(telephonyDisplayInfo)
    }

    // The platform passes state before networkType, but MobileCollector takes them in the opposite
    // order, so the arguments are swapped here.
    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
        MobileCollector.updateSimCardNetworkType(networkType, state)
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) =
            MobileCollector.updateSignal(signalStrength)

    override fun onServiceStateChanged(serviceState: ServiceState) =
            MobileCollector.updateSimCardServiceMetadata(serviceState)

    // The received list is handed to MobileCollector as it is.
    override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>) =
            MobileCollector.updateSimCardCells(cellInfo)


}
