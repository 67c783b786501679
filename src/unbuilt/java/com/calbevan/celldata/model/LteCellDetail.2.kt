package com.calbevan.celldata.model

import android.os.Build
import android.telephony.CellSignalStrengthLte
import com.calbevan.celldata.util.CellSignalCache

/**
 * Keys match the property names one to one, and null values stay in the map.
 */
fun LteCellDetail.toMap(): Map<String, Any?> {
    return mapOf(
        "type" to this.type,
        "dbm" to this.dbm,
        "asuLevel" to this.asuLevel,
        "cqi" to this.cqi,
        "rsrp" to this.rsrp,
        "level" to this.level,
        "rsrq" to this.rsrq,
        "rssi" to this.rssi,
        "rssnr" to this.rssnr,
        "timingAdvance" to this.timingAdvance,
        "cqiTableIndex" to this.cqiTableIndex,
        "ci" to this.ci,
        "mccString" to this.mccString,
        "mncString" to this.mncString,
        "pci" to this.pci,
        "additionalPlmns" to this.additionalPlmns,
        "bands" to this.bands,
        "bandwidth" to this.bandwidth,
        "earfcn" to this.earfcn,
        "mobileNetworkOperator" to this.mobileNetworkOperator,
        "tac" to this.tac,
        "csgIndicator" to this.csgIndicator,
        "homeNodebName" to this.homeNodebName,
        "csgIdentity" to this.csgIdentity,
        "operatorAlphaLong" to this.operatorAlphaLong,
        "operatorAlphaShort" to this.operatorAlphaShort,
        "timestamp" to this.timestamp,
        "registered" to this.registered,
        "subscriptionId" to this.subscriptionId,
        "networkOperatorName" to this.networkOperatorName,
        "networkCountryISO" to this.networkCountryISO,
        "cellConnectionStatus" to this.cellConnectionStatus,
        "isRoaming" to this.isRoaming,
        "appManipulated" to this.appManipulated
    )
}

fun LteCellDetail.updateFromSignalStrength(
    signalStrength: CellSignalStrengthLte?,
    newTimestamp: Long
): LteCellDetail {
    // Int.MAX_VALUE is the platform's UNAVAILABLE marker. A reading with it in RSRP or RSRQ is
    // dropped and the old timestamp stays, so the entry shows as stale.
    if (signalStrength == null || signalStrength.rsrp == Int.MAX_VALUE || signalStrength.rsrq == Int.MAX_VALUE) {
        return this // Return existing stale data if live signal is invalid
    }
    // Timing advance goes through CellSignalCache, keyed by subscription and PCI, instead of being
    // copied from the live reading.
    val cachedTa = CellSignalCache.recordValue(this.subscriptionId, this.pci, signalStrength.timingAdvance)
    
    // Identity fields are kept. Below API R and S, rssi and cqiTableIndex become null.
    return this.copy(
        dbm = signalStrength.dbm,
        asuLevel = signalStrength.asuLevel,
        level = signalStrength.level,
        rssi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) signalStrength.rssi else null,
        rsrp = signalStrength.rsrp,
        rsrq = signalStrength.rsrq,
        rssnr = signalStrength.rssnr,
        cqi = signalStrength.cqi,
        cqiTableIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) signalStrength.cqiTableIndex else null,
        timingAdvance = cachedTa,
        timestamp = newTimestamp
    )
}
