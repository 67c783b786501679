/*
 * Maps the platform's CellInfo objects onto this module's per-technology CellDetail records, and
 * later refreshes those records with new signal readings. convert picks the record type from the
 * runtime class of the CellInfo and passes the info, slot and TelephonyManager to that record's
 * from factory. applySignalStrengths passes a reading of the record's own technology to the
 * matching updateFromSignalStrength, and returns the record unchanged when there is no such
 * reading.
 */
package com.calbevan.celldata

import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthWcdma
import android.telephony.TelephonyManager
import com.calbevan.celldata.model.CdmaCellDetail
import com.calbevan.celldata.model.CellDetail
import com.calbevan.celldata.model.GsmCellDetail
import com.calbevan.celldata.model.LteCellDetail
import com.calbevan.celldata.model.NrCellDetail
import com.calbevan.celldata.model.WcdmaCellDetail
import com.calbevan.celldata.model.updateFromSignalStrength

/** Turns the platform's cell infos into cell details, and applies new signal strengths to them. */
internal object CellInfoConverter {
    /**
     * slot becomes the record's subscriptionId. Any CellInfo subclass outside these five throws
     * IllegalArgumentException instead of being skipped. NrCellDetail.from also throws when its
     * casts fail.
     */
    fun convert(cellInfo: CellInfo, telephonyManager: TelephonyManager, slot: Int): CellDetail = when (cellInfo) {
        is CellInfoLte -> LteCellDetail.from(cellInfo, slot, telephonyManager)
        is CellInfoNr -> NrCellDetail.from(cellInfo, slot, telephonyManager)
        is CellInfoWcdma -> WcdmaCellDetail.from(cellInfo, slot, telephonyManager)
        is CellInfoGsm -> GsmCellDetail.from(cellInfo, slot, telephonyManager)
        is CellInfoCdma -> CdmaCellDetail.from(cellInfo, slot, telephonyManager)
        else -> throw IllegalArgumentException("Unsupported cell type: ${cellInfo.javaClass.simpleName}")
    }

    /** The detail with the signal of its own technology from [signalStrengths], if there is one. */
    fun applySignalStrengths(target: CellDetail, signalStrengths: List<CellSignalStrength>, now: Long): CellDetail {
        // Only the first reading of the requested type counts, in list order. An empty list gives
        // null, so the record is kept.
        fun <T : CellSignalStrength> find(type: Class<T>): T? = signalStrengths.filterIsInstance(type).firstOrNull()
        // There is no else branch, so this value-returning when compiles only if these cases cover
        // every CellDetail subtype. A new subtype therefore needs a branch here. For NR, a reading
        // with unavailable SS values also returns the old record, with its old timestamp.
        return when (target) {
            is LteCellDetail -> find(CellSignalStrengthLte::class.java)?.let { target.updateFromSignalStrength(it, now) } ?: target
            is NrCellDetail -> find(CellSignalStrengthNr::class.java)?.let { target.updateFromSignalStrength(it, now) } ?: target
            is WcdmaCellDetail -> find(CellSignalStrengthWcdma::class.java)?.let { target.updateFromSignalStrength(it, now) } ?: target
            is GsmCellDetail -> find(CellSignalStrengthGsm::class.java)?.let { target.updateFromSignalStrength(it, now) } ?: target
            is CdmaCellDetail -> find(CellSignalStrengthCdma::class.java)?.let { target.updateFromSignalStrength(it, now) } ?: target
        }
    }
}
