/*
 * Captures one GSM cell observation as an immutable CellDetail. It combines signal and identity
 * readings from a CellInfoGsm with operator name, country and roaming state read from a
 * TelephonyManager. The companion factory does the mapping, turning missing identity strings from
 * the cell into empty strings.
 */
package com.calbevan.celldata.model

import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager
import com.calbevan.celldata.util.CellSignalCache

/**
 * Represents a GSM cell.
 */
data class GsmCellDetail(
    override val type: CellType = CellType.GSM,
    val dbm: Int,
    val asuLevel: Int,
    val timingAdvance: Int?,
    val level: Int,
    val rssi: Int?,
    val bitErrorRate: Int?,
    val additionalPlmns: List<String>?,
    val mobileNetworkOperator: String,
    val operatorAlphaLong: String,
    val operatorAlphaShort: String,
    val cid: Int,
    val arfcn: Int,
    val bsic: Int,
    val lac: Int,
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
): CellDetail() {
    companion object {
        /**
         * Reads every value once, at call time. The timestamp comes from
         * CellSignalCache.getCellTimeMillis, and subscriptionId is passed through from the caller
         * rather than read from the cell. Below Android R the GSM RSSI getter is unavailable, so
         * rssi repeats dbm: a reading of -85 dBm gives rssi -85. The operator alpha names are
         * CharSequence values and are converted to String. additionalPlmns is always null here,
         * and appManipulated keeps its false default.
         */
        fun from(
            cellInfo: CellInfoGsm,
            subscriptionId: Int,
            telephonyManager: TelephonyManager,
        ): GsmCellDetail = GsmCellDetail(
            dbm = cellInfo.cellSignalStrength.dbm,
            asuLevel = cellInfo.cellSignalStrength.asuLevel,
            timingAdvance = cellInfo.cellSignalStrength.timingAdvance,
            level = cellInfo.cellSignalStrength.level,
            rssi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cellInfo.cellSignalStrength.rssi else cellInfo.cellSignalStrength.dbm,
            bitErrorRate = cellInfo.cellSignalStrength.bitErrorRate,
            mccString = cellInfo.cellIdentity.mccString ?: "",
            mncString = cellInfo.cellIdentity.mncString ?: "",
            mobileNetworkOperator = cellInfo.cellIdentity.mobileNetworkOperator ?: "",
            operatorAlphaLong = (cellInfo.cellIdentity.operatorAlphaLong ?: "").toString(),
            operatorAlphaShort = (cellInfo.cellIdentity.operatorAlphaShort ?: "").toString(),
            cid = cellInfo.cellIdentity.cid,
            arfcn = cellInfo.cellIdentity.arfcn,
            bsic = cellInfo.cellIdentity.bsic,
            lac = cellInfo.cellIdentity.lac,
            timestamp = CellSignalCache.getCellTimeMillis(cellInfo),
            registered = cellInfo.isRegistered,
            subscriptionId = subscriptionId,
            networkOperatorName = telephonyManager.networkOperatorName,
            networkCountryISO = telephonyManager.networkCountryIso,
            isRoaming = telephonyManager.isNetworkRoaming,
            cellConnectionStatus = cellInfo.cellConnectionStatus,
            additionalPlmns = null,
        )
    }
}
