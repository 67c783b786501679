/*
 * Base for cell data providers that keep CellCache current. collectCellInfo replaces a slot's
 * whole list from fresh CellInfo, and updateSignalStrengths edits that list in place when only
 * signal readings change. getCells reads back a flattened snapshot across all slots. Signal
 * updates need an earlier collectCellInfo for the slot, because they only modify an existing
 * serving cell.
 */
package com.calbevan.celldata

import android.telephony.CellInfo
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthNr
import android.telephony.TelephonyManager
import com.calbevan.celldata.interfaces.CellDataProvider
import com.calbevan.celldata.model.CellDetail
import com.calbevan.celldata.model.CellType
import com.calbevan.celldata.model.LteCellDetail
import com.calbevan.celldata.model.NrCellDetail
import com.calbevan.celldata.model.updateFromSignalStrength
import kotlin.concurrent.withLock

abstract class CellInfoHandler: CellDataProvider {

    override fun getCells(): List<CellDetail> = CellCache.snapshotCells()

    // Updates the secondary NR cell from the NR signal, or synthesizes one from the serving LTE cell.
    fun upgradeToNr(
        servingLte: LteCellDetail,
        nr: CellSignalStrengthNr,
        now: Long,
        cells: MutableList<CellDetail>,
    ) {
        // When called from updateSignalStrengths, this runs with CellCache.lock held and edits the
        // cached list itself. The cast assumes any NR-typed entry is an NrCellDetail.
        val nrIdx = cells.indexOfFirst { it.type == CellType.NR && it.cellConnectionStatus == CellInfo.CONNECTION_SECONDARY_SERVING }
        if (nrIdx != -1) {
            val existing = cells[nrIdx] as NrCellDetail
            cells[nrIdx] = existing.updateFromSignalStrength(nr, now)
        } else {
            val synthetic = NrCellDetail.fromNsaLteCell(servingLte, nr, now)
            cells += synthetic
        }
    }

    fun collectCellInfo(
        newCellInfoList: List<CellInfo>,
        telephonyManager: TelephonyManager,
        slot: Int,
    ) {
        try {
            // If any single conversion throws, nothing is stored and the slot keeps its previous
            // list.
            val out = newCellInfoList.map { CellInfoConverter.convert(it, telephonyManager, slot) }
            CellCache.putCells(slot, out)
        } catch (e: Exception) {
        }
    }

    fun updateSignalStrengths(
        signalStrengths: List<CellSignalStrength>,
        slot: Int,
    ) {
        try {
            CellCache.lock.withLock {
                // This return inside the inline withLock leaves the whole function and releases
                // the lock. A slot that was never collected, or one without a primary-serving or
                // registered cell, is left untouched.
                val cells = CellCache.cellsBySlot[slot] ?: return
                val idx = cells.indexOfFirst {
                    it.cellConnectionStatus == CellInfo.CONNECTION_PRIMARY_SERVING || it.registered
                }
                if (idx == -1) return
                val now = System.currentTimeMillis()
                val target = cells[idx]

                val nrSignal = signalStrengths.firstOrNull { it is CellSignalStrengthNr } as? CellSignalStrengthNr
                // Example: a serving LTE cell plus an NR reading whose ssRsrp and ssRsrq are both
                // available goes to upgradeToNr, and the LTE entry stays as it was. If either
                // value is UNAVAILABLE, the readings are applied to the serving cell instead.
                if (nrSignal != null && (nrSignal.ssRsrp != CellInfo.UNAVAILABLE) && (nrSignal.ssRsrq != CellInfo.UNAVAILABLE)) {
                    if (target is LteCellDetail) {
                        upgradeToNr(target, nrSignal, now, cells)
                    } else {
                        cells[idx] = CellInfoConverter.applySignalStrengths(target, signalStrengths, now)
                    }
                } else {
                    cells[idx] = CellInfoConverter.applySignalStrengths(target, signalStrengths, now)
                }
            }
        } catch (e: Exception) {
        }
    }
}
