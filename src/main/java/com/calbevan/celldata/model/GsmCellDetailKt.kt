package com.calbevan.celldata.model

import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellSignalStrengthGsm

/**
 * Converts a [GsmCellDetail] to a [Map].
 */
fun GsmCellDetail.toMap(): Map<String, Any?> = mapOf(
    "type" to type,
    "dbm" to dbm,
    "asuLevel" to asuLevel,
    "timingAdvance" to timingAdvance,
    "level" to level,
    "rssi" to rssi,
    "bitErrorRate" to bitErrorRate,
    "mccString" to mccString,
    "mncString" to mncString,
    "additionalPlmns" to additionalPlmns,
    "mobileNetworkOperator" to mobileNetworkOperator,
    "operatorAlphaLong" to operatorAlphaLong,
    "operatorAlphaShort" to operatorAlphaShort,
    "cid" to cid,
    "arfcn" to arfcn,
    "bsic" to bsic,
    "lac" to lac,
    "timestamp" to timestamp,
    "registered" to registered,
    "subscriptionId" to subscriptionId,
    "networkOperatorName" to networkOperatorName,
    "networkCountryISO" to networkCountryISO,
    "cellConnectionStatus" to cellConnectionStatus,
    "isRoaming" to isRoaming,
    "appManipulated" to appManipulated,
    )

/**
 * Copies the [GsmCellDetail] with up to date values from a [CellSignalStrengthGsm].
 */
fun GsmCellDetail.updateFromSignalStrength(signalStrength: CellSignalStrengthGsm?, newTimestamp: Long): GsmCellDetail =
    if (signalStrength != null && signalStrength.dbm != CellInfo.UNAVAILABLE) this.copy(
        dbm = signalStrength.dbm,
        asuLevel = signalStrength.asuLevel,
        timingAdvance = signalStrength.timingAdvance,
        level = signalStrength.level,
        rssi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) signalStrength.rssi else signalStrength.dbm,
        bitErrorRate = signalStrength.bitErrorRate,
        timestamp = newTimestamp,
    ) else this
