/*
 * Turns Android NR cell reports into flat, immutable records and refreshes their signal readings.
 * Standalone cells come through from, which reads identity and signal from a CellInfoNr and
 * network details from TelephonyManager. Non-standalone NR, seen only as a signal attached to an
 * LTE cell, comes through fromNsaLteCell, which borrows identity and network fields from that
 * LteCellDetail. updateFromSignalStrength later swaps in newer signal values while keeping
 * identity. toMap flattens any record into string-keyed values.
 */
package com.calbevan.celldata.model

import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoNr
import android.telephony.CellSignalStrengthNr
import android.telephony.TelephonyManager
import com.calbevan.celldata.util.CellSignalCache

/**
 * Nullable fields are the ones the platform reports only on newer SDK levels, or that have no NR
 * value in non-standalone mode. type defaults to NR and appManipulated to false, and only
 * fromNsaLteCell sets appManipulated to true.
 */
data class NrCellDetail(
    override val type: CellType = CellType.NR,
    val dbm: Int,
    val level: Int,
    val asuLevel: Int,
    val csiCqiReport: List<Int>?,
    val csiCqiTableIndex: Int?,
    val csiSinr: Int,
    val csiRsrp: Int,
    val csiRsrq: Int,
    val ssRsrp: Int,
    val ssRsrq: Int,
    val ssSinr: Int,
    val nci: Long?,
    val pci: Int,
    val additionalPlmns: List<String>?,
    val bands: List<Int>?,
    val tac: Int?,
    val nrarfcn: Int?,
    val operatorAlphaLong: String?,
    val operatorAlphaShort: String,
    override val timestamp: Long,
    override val registered: Boolean,
    override val subscriptionId: Int,
    override val networkOperatorName: String,
    override val networkCountryISO: String,
    override val isRoaming: Boolean,
    override val cellConnectionStatus: Int,
    override val mccString: String,
    override val mncString: String,
    override val appManipulated: Boolean = false
) : CellDetail() {

    /**
     * Both factories fill the signal fields the same way, so a change to one mapping should be
     * matched in the other.
     */
    companion object {
        /**
         * Builds a record from a standalone NR report; the subscription id comes from the caller
         * rather than from cellInfo.
         */
        fun from(cellInfo: CellInfoNr, subscriptionId: Int, telephonyManager: TelephonyManager): NrCellDetail {
            // The safe casts turn an unexpected subclass into an IllegalArgumentException instead
            // of a ClassCastException further down.
            val signal = cellInfo.cellSignalStrength as? CellSignalStrengthNr
                ?: throw IllegalArgumentException("NR signal strength expected")
            val identity = cellInfo.cellIdentity as? CellIdentityNr
                ?: throw IllegalArgumentException("NR cell identity expected")

            // Null MCC or MNC strings become empty strings because those fields are non-nullable.
            // The CSI CQI fields, additional PLMNs and the long operator name need API 31 (S), and
            // bands needs API 30 (R); on older devices they stay null.
            return NrCellDetail(
                dbm = signal.dbm,
                level = signal.level,
                asuLevel = signal.asuLevel,
                csiCqiReport = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) signal.csiCqiReport else null,
                csiCqiTableIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) signal.csiCqiTableIndex else null,
                csiSinr = signal.csiSinr,
                csiRsrp = signal.csiRsrp,
                csiRsrq = signal.csiRsrq,
                ssRsrp = signal.ssRsrp,
                ssRsrq = signal.ssRsrq,
                ssSinr = signal.ssSinr,
                nci = identity.nci,
                mccString = identity.mccString ?: "",
                mncString = identity.mncString ?: "",
                pci = identity.pci,
                additionalPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) identity.additionalPlmns.toList() else null,
                bands = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) identity.bands.toList() else null,
                tac = identity.tac,
                nrarfcn = identity.nrarfcn,
                operatorAlphaLong = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) identity.operatorAlphaLong.toString() else null,
                operatorAlphaShort = identity.operatorAlphaShort.toString(),
                timestamp = CellSignalCache.getCellTimeMillis(cellInfo),
                // Copy common fields from CellInfo and TelephonyManager
                registered = cellInfo.isRegistered,
                subscriptionId = subscriptionId,
                networkOperatorName = telephonyManager.networkOperatorName,
                networkCountryISO = telephonyManager.networkCountryIso,
                isRoaming = telephonyManager.isNetworkRoaming,
                cellConnectionStatus = cellInfo.cellConnectionStatus
            )
        }

        /**
         * Creates an NrCellDetail for NSA (5G Non-Standalone) cells from the NR signal
         * reported alongside the primary LTE cell.
         *
         * @param primaryLteCell The primary LTE cell which carries the NR signal
         * @param nrSignal The CellSignalStrengthNr reported with the LTE cell
         * @param timestamp The timestamp to use
         */
        fun fromNsaLteCell(
            primaryLteCell: LteCellDetail,
            nrSignal: CellSignalStrengthNr,
            timestamp: Long
        ): NrCellDetail {
            // The record keeps the NR signal but takes its identity from the LTE anchor, so nci
            // holds the LTE cell id widened to Long. bands, tac and nrarfcn stay null, and the
            // record is marked unregistered, secondary serving and appManipulated.
            return NrCellDetail(
                dbm = nrSignal.dbm,
                level = nrSignal.level,
                asuLevel = nrSignal.asuLevel,
                csiCqiReport = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) nrSignal.csiCqiReport else null,
                csiCqiTableIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) nrSignal.csiCqiTableIndex else null,
                csiSinr = nrSignal.csiSinr,
                csiRsrp = nrSignal.csiRsrp,
                csiRsrq = nrSignal.csiRsrq,
                ssRsrp = nrSignal.ssRsrp,
                ssRsrq = nrSignal.ssRsrq,
                ssSinr = nrSignal.ssSinr,
                // Identity fields not available in NSA mode - use primary LTE cell values
                nci = primaryLteCell.ci.toLong(), // No NR NCI in NSA mode
                pci = primaryLteCell.pci,
                additionalPlmns = primaryLteCell.additionalPlmns,
                bands = null, // NR bands not available in NSA mode
                tac = null, // NR TAC not available in NSA mode
                nrarfcn = null, // Not available in NSA mode
                operatorAlphaLong = primaryLteCell.operatorAlphaLong,
                operatorAlphaShort = primaryLteCell.operatorAlphaShort,
                timestamp = timestamp,
                registered = false, // Secondary cell is not registered
                // Copy from primary LTE cell
                subscriptionId = primaryLteCell.subscriptionId,
                networkOperatorName = primaryLteCell.networkOperatorName,
                networkCountryISO = primaryLteCell.networkCountryISO,
                isRoaming = primaryLteCell.isRoaming,
                cellConnectionStatus = CellInfo.CONNECTION_SECONDARY_SERVING, // NR is always secondary connection
                // Use MCC/MNC from primary LTE cell
                mccString = primaryLteCell.mccString,
                mncString = primaryLteCell.mncString,
                appManipulated = true
            )
        }
    }
}

/**
 * Keys match the property names one for one, and values go in unconverted, so type stays a
 * CellType and lists stay lists. A new constructor field must be added here by hand to appear in
 * the map.
 */
fun NrCellDetail.toMap(): Map<String, Any?> {
    return mapOf(
        "type" to this.type,
        "dbm" to this.dbm,
        "level" to this.level,
        "asuLevel" to this.asuLevel,
        "csiCqiReport" to this.csiCqiReport,
        "csiCqiTableIndex" to this.csiCqiTableIndex,
        "csiSinr" to this.csiSinr,
        "csiRsrp" to this.csiRsrp,
        "csiRsrq" to this.csiRsrq,
        "ssRsrp" to this.ssRsrp,
        "ssRsrq" to this.ssRsrq,
        "ssSinr" to this.ssSinr,
        "nci" to this.nci,
        "mccString" to this.mccString,
        "mncString" to this.mncString,
        "pci" to this.pci,
        "additionalPlmns" to this.additionalPlmns,
        "bands" to this.bands,
        "tac" to this.tac,
        "nrarfcn" to this.nrarfcn,
        "operatorAlphaLong" to this.operatorAlphaLong,
        "operatorAlphaShort" to this.operatorAlphaShort,
        "timestamp" to this.timestamp,
        "registered" to this.registered,
        "subscriptionId" to this.subscriptionId,
        "cellConnectionStatus" to this.cellConnectionStatus,
        "networkOperatorName" to this.networkOperatorName,
        "networkCountryISO" to this.networkCountryISO,
        "isRoaming" to this.isRoaming,
        "appManipulated" to this.appManipulated
    )
}

/**
 * Refreshes only the measured values, so it suits a record whose identity is already known,
 * whether from from or fromNsaLteCell.
 */
fun NrCellDetail.updateFromSignalStrength(
    signalStrength: CellSignalStrengthNr?,
    newTimestamp: Long
): NrCellDetail {
    // Int.MAX_VALUE is the platform's unavailable value. If either SS RSRP or SS RSRQ carries it,
    // the whole update is dropped. For example, ssRsrp -95 with ssRsrq unavailable leaves every
    // field, including the old timestamp, unchanged. The CSI values and dbm are not checked here.
    if (signalStrength == null || signalStrength.ssRsrp == Int.MAX_VALUE || signalStrength.ssRsrq == Int.MAX_VALUE) {
        return this // Return existing stale data if live signal is invalid
    }
    
    // copy keeps the identity, registration, operator, subscription and appManipulated fields, and
    // replaces only the signal fields and the timestamp. On pre-S devices the CSI CQI fields are
    // overwritten with null.
    return this.copy(
        dbm = signalStrength.dbm,
        level = signalStrength.level,
        asuLevel = signalStrength.asuLevel,
        csiCqiReport = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) signalStrength.csiCqiReport else null,
        csiCqiTableIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) signalStrength.csiCqiTableIndex else null,
        csiSinr = signalStrength.csiSinr,
        csiRsrp = signalStrength.csiRsrp,
        csiRsrq = signalStrength.csiRsrq,
        ssRsrp = signalStrength.ssRsrp,
        ssRsrq = signalStrength.ssRsrq,
        ssSinr = signalStrength.ssSinr,
        timestamp = newTimestamp
    )
}
