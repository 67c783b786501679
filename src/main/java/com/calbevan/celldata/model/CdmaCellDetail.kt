/*
 * Holds one CDMA cell as an immutable snapshot built from Android's CellInfoCdma and the device's
 * TelephonyManager. The companion factory copies signal, identity and operator values into the
 * data class. The toMap extension flattens a snapshot into a string-keyed map.
 * updateFromSignalStrength applies a newer CellSignalStrengthCdma reading by returning either the
 * same instance or a copy, never by mutating.
 */
package com.calbevan.celldata.model

import android.telephony.CellInfoCdma
import android.telephony.CellSignalStrengthCdma
import android.telephony.TelephonyManager

import com.calbevan.celldata.util.CellSignalCache

/**
 * The type and appManipulated parameters have defaults, so callers normally pass only the measured
 * and operator values.
 */
data class CdmaCellDetail(
    override val type: CellType = CellType.CDMA,
    
    val dbm: Int,
    val level: Int,
    val evdoSnr: Int,
    val cdmaDbm: Int,
    val evdoDbm: Int,
    val cdmaEcio: Int,
    val evdoEcio: Int,
    val asuLevel: Int,
    val cdmaLevel: Int,
    val evdoLevel: Int,
    
    val networkId: Int,
    val systemId: Int,
    val basestationId: Int,
    val longitude: Int,
    val latitude: Int,

    override val timestamp: Long,
    override val registered: Boolean,
    override val subscriptionId: Int,
    override val cellConnectionStatus: Int,
    override val networkOperatorName: String,
    override val networkCountryISO: String,
    override val isRoaming: Boolean,
    override val mccString: String,
    override val mncString: String,
    override val appManipulated: Boolean = false
) : CellDetail() {
    companion object {

        /**
         * Signal and identity fields come from cellInfo, while operator name, country, roaming and
         * MCC/MNC are read from telephonyManager at call time, so every cell built with the same
         * manager shares those values; the timestamp comes from CellSignalCache.
         */
        fun from(cellInfo: CellInfoCdma, subscriptionId: Int,
            telephonyManager: TelephonyManager
        ): CdmaCellDetail {
            // MCC and MNC are split from networkOperator by position, which needs at least three
            // characters: "310260" gives "310" and "260".
            return CdmaCellDetail(
                dbm = cellInfo.cellSignalStrength.dbm,
                level = cellInfo.cellSignalStrength.level,
                evdoSnr = cellInfo.cellSignalStrength.evdoSnr,
                cdmaDbm = cellInfo.cellSignalStrength.cdmaDbm,
                evdoDbm = cellInfo.cellSignalStrength.evdoDbm,
                cdmaEcio = cellInfo.cellSignalStrength.cdmaEcio,
                evdoEcio = cellInfo.cellSignalStrength.evdoEcio,
                asuLevel = cellInfo.cellSignalStrength.asuLevel,
                cdmaLevel = cellInfo.cellSignalStrength.cdmaLevel,
                evdoLevel = cellInfo.cellSignalStrength.evdoLevel,
                networkId = cellInfo.cellIdentity.networkId,
                systemId = cellInfo.cellIdentity.systemId,
                basestationId = cellInfo.cellIdentity.basestationId,
                longitude = cellInfo.cellIdentity.longitude,
                latitude = cellInfo.cellIdentity.latitude,
                timestamp = CellSignalCache.getCellTimeMillis(cellInfo),
                registered = cellInfo.isRegistered,
                subscriptionId = subscriptionId,
                networkOperatorName = telephonyManager.networkOperatorName,
                networkCountryISO = telephonyManager.networkCountryIso,
                isRoaming = telephonyManager.isNetworkRoaming,
                cellConnectionStatus = cellInfo.cellConnectionStatus,
                mccString = telephonyManager.networkOperator.substring(0, 3),
                mncString = telephonyManager.networkOperator.substring(3)
            )
        }
    }
}

/**
 * Keys mirror the property names; type goes in as the CellType enum value rather than a string,
 * and every value is non-null.
 */
fun CdmaCellDetail.toMap(): Map<String, Any> = mapOf(
    "type" to type,
    
    "dbm" to dbm,
    "level" to level,
    "evdoSnr" to evdoSnr,
    "cdmaDbm" to cdmaDbm,
    "evdoDbm" to evdoDbm,
    "cdmaEcio" to cdmaEcio,
    "evdoEcio" to evdoEcio,
    "asuLevel" to asuLevel,
    "cdmaLevel" to cdmaLevel,
    "evdoLevel" to evdoLevel,
    
    "networkId" to networkId,
    "systemId" to systemId,
    "basestationId" to basestationId,
    "longitude" to longitude,
    "latitude" to latitude,
    
    "timestamp" to timestamp,
    "registered" to registered,
    "subscriptionId" to subscriptionId,
    "networkOperatorName" to networkOperatorName,
    "networkCountryISO" to networkCountryISO,
    "mccString" to mccString,
    "mncString" to mncString,
    "cellConnectionStatus" to cellConnectionStatus,
    "isRoaming" to isRoaming,
    "appManipulated" to appManipulated
)

/**
 * Returns a copy carrying the new reading and newTimestamp, or this unchanged when there is
 * nothing usable to apply.
 */
fun CdmaCellDetail.updateFromSignalStrength(
    signalStrength: CellSignalStrengthCdma?,
    newTimestamp: Long,
): CdmaCellDetail {
    // A null reading keeps the previous snapshot, including its old timestamp.
    if (signalStrength == null) return this

    // Int.MAX_VALUE is Android's CellInfo.UNAVAILABLE marker; if either CDMA dBm or Ec/Io is
    // missing the whole reading is discarded, though EVDO fields are not checked.
    if (signalStrength.cdmaDbm == Int.MAX_VALUE || signalStrength.cdmaEcio == Int.MAX_VALUE) {
        return this
    } else {
        // Only signal fields and timestamp change; identity, registration, operator data and
        // appManipulated carry over from this snapshot.
        return this.copy(
            dbm = signalStrength.dbm,
            level = signalStrength.level,
            evdoSnr = signalStrength.evdoSnr,
            cdmaDbm = signalStrength.cdmaDbm,
            evdoDbm = signalStrength.evdoDbm,
            cdmaEcio = signalStrength.cdmaEcio,
            evdoEcio = signalStrength.evdoEcio,
            asuLevel = signalStrength.asuLevel,
            cdmaLevel = signalStrength.cdmaLevel,
            evdoLevel = signalStrength.evdoLevel,
            timestamp = newTimestamp
        )
    }
}
