package com.calbevan.celldata

import android.telephony.CellInfo
import android.telephony.TelephonyManager

/**
 * Callback for cell info polling that forwards the result to the poller.
 */
internal class PollingCellInfoCallback(
    private val poller: CellInfoPoller,
    private val telephonyManager: TelephonyManager,
    private val slot: Int,
) : TelephonyManager.CellInfoCallback() {

    /**
     * Runs on the poller's scheduler, the executor given in requestCellUpdate; the result replaces
     * the slot's cached cells.
     */
    override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
        poller.collectCellInfo(cellInfo, telephonyManager, slot)
    }
}
