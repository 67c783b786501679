package com.calbevan.celldata.model

import android.os.Build
import android.telephony.CellSignalStrengthNr

/**
 * Keys match the property names one to one, and null values stay in the map.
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

fun NrCellDetail.updateFromSignalStrength(
    signalStrength: CellSignalStrengthNr?,
    newTimestamp: Long
): NrCellDetail {
    // Only the SS readings are checked for the UNAVAILABLE marker (Int.MAX_VALUE). A rejected
    // reading leaves the old timestamp, so the entry shows as stale.
    if (signalStrength == null || signalStrength.ssRsrp == Int.MAX_VALUE || signalStrength.ssRsrq == Int.MAX_VALUE) {
        return this // Return existing stale data if live signal is invalid
    }
    
    // CSI readings are copied as reported, even when they hold Int.MAX_VALUE. Below API S the CQI
    // report and its table index become null.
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
