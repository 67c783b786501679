package com.calbevan.celldata.model

import android.os.Build
import android.telephony.CellSignalStrengthWcdma

fun WcdmaCellDetail.toMap(): Map<String, Any?> {
    return mapOf(
        "type" to this.type,
        "dbm" to this.dbm,
        "level" to this.level,
        "asuLevel" to this.asuLevel,
        "rssi" to this.rssi,
        "rscp" to this.rscp,
        "ecNo" to this.ecNo,
        "bitErrorRate" to this.bitErrorRate,
        "additionalPlmns" to this.additionalPlmns,
        "mobileNetworkOperator" to this.mobileNetworkOperator,
        "csgIndicator" to this.csgIndicator,
        "homeNodebName" to this.homeNodebName,
        "csgIdentity" to this.csgIdentity,
        "mccString" to this.mccString,
        "mncString" to this.mncString,
        "cellConnectionStatus" to this.cellConnectionStatus,
        "operatorAlphaLong" to this.operatorAlphaLong,
        "operatorAlphaShort" to this.operatorAlphaShort,
        "psc" to this.psc,
        "uarfcn" to this.uarfcn,
        "lac" to this.lac,
        "cid" to this.cid,
        "timestamp" to this.timestamp,
        "registered" to this.registered,
        "subscriptionId" to this.subscriptionId,
        "networkOperatorName" to this.networkOperatorName,
        "networkCountryISO" to this.networkCountryISO,
        "isRoaming" to this.isRoaming,
        "appManipulated" to this.appManipulated
    )
}

fun WcdmaCellDetail.updateFromSignalStrength(
    signalStrength: CellSignalStrengthWcdma?,
    newTimestamp: Long
): WcdmaCellDetail {
    // Only dbm is checked for Int.MAX_VALUE. If it is rejected, the entry and its timestamp stay
    // unchanged.
    if (signalStrength == null || signalStrength.dbm == Int.MAX_VALUE) {
        return this // Return existing stale data if live signal is invalid
    }
    
    // rscp is set from dbm below, so the two fields always match after an accepted update.
    val hidden = com.calbevan.celldata.model.WcdmaCellDetail.extractHiddenWcdmaParams(signalStrength)
    // A missing key or a non-Int value becomes null. That null replaces any earlier rssi, Ec/No or
    // bit error rate.
    val hiddenRssi = hidden["rssi"] as? Int
    val hiddenEcNo = hidden["ecno"] as? Int
    val hiddenBer = hidden["ber"] as? Int
    
    // Hidden values take precedence; Ec/No falls back to the public API where available
    return this.copy(
        dbm = signalStrength.dbm,
        level = signalStrength.level,
        asuLevel = signalStrength.asuLevel,
        rssi = hiddenRssi,
        rscp = signalStrength.dbm,
        ecNo = hiddenEcNo ?: (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) signalStrength.ecNo else null),
        bitErrorRate = hiddenBer,
        timestamp = newTimestamp
    )
}
