/*
 * Telephony callback that receives cell info and cell location changes and forwards each one
 * unchanged to the phone state callback held by the base class.
 */
package com.cyleren

import android.telephony.CellInfo
import android.telephony.CellLocation
import android.telephony.TelephonyCallback
import java.util.Objects

internal class TelephonyCellListener(telephonyPhoneStateCallback: TelephonyPhoneStateCallback) :
    TelephonyCallbackBase(telephonyPhoneStateCallback),
    TelephonyCallback.CellInfoListener,
    TelephonyCallback.CellLocationListener {

    /**
     * The list may hold null entries and is passed on as it is.
     */
    override fun onCellInfoChanged(cellInfo: List<CellInfo?>) {
        Objects.toString(cellInfo)
        phoneStateCallback.onCellInfoChanged(cellInfo)
    }

    override fun onCellLocationChanged(location: CellLocation) {
        Objects.toString(location)
        phoneStateCallback.onCellLocationChanged(location)
    }
}
