package com.calbevan.celldata.model

import android.os.Build
import android.telephony.CellInfoLte
import android.telephony.TelephonyManager
import com.calbevan.celldata.util.CellSignalCache
import android.telephony.CellSignalStrengthLte

/**
 * LTE cell detail with signal strength measurements (dBm, RSRP, RSRQ, etc.)
 * and cell identity data (CI, PCI, EARFCN, bands, etc.).
 *
 * ## CA (Carrier Aggregation) Fields
 * - [additionalPlmns]: additional PLMNs of the cell (API 30+)
 * - [bands]: frequency bands of the cell (API 30+)
 */
data class LteCellDetail(
    override val type: CellType = CellType.LTE,

    /** Signal strength in dBm. */
    val dbm: Int,

    /** Arbitrary Strength Unit (ASU) level. */
    val asuLevel: Int,

    /** Channel Quality Indicator. */
    val cqi: Int,

    /** Reference Signal Received Power. */
    val rsrp: Int,

    /** Signal level. */
    val level: Int,

    /** Reference Signal Received Quality. */
    val rsrq: Int,

    /** Received Signal Strength Indicator, or null if API < 30. */
    val rssi: Int?,

    /** Reference Signal Signal-to-Noise Ratio. */
    val rssnr: Int,

    /** Timing advance, as returned by [CellSignalCache.recordValue]. */
    val timingAdvance: Int,

    /** CQI table index, or null if API < 31. */
    val cqiTableIndex: Int?,

    /** Cell identity. */
    val ci: Int,

    /** Physical Cell ID. */
    val pci: Int,

    /**
     * Additional PLMNs of the cell, or null if API < 30.
     *
     * @see [mccString] and [mncString] for the primary PLMN
     */
    val additionalPlmns: List<String>?,

    /**
     * Frequency bands of the cell, or null if API < 30.
     *
     * @see [earfcn] for the channel number
     */
    val bands: List<Int>?,

    /** Cell bandwidth. */
    val bandwidth: Int,

    /** LTE Absolute RF Channel Number (EARFCN). */
    val earfcn: Int,

    /**
     * Mobile network operator (MCC + MNC), or empty string.
     *
     * @see [mccString] and [mncString] for separate MCC/MNC
     */
    val mobileNetworkOperator: String,

    /** Tracking area code. */
    val tac: Int,

    /** Long-form operator name, or empty string. */
    val operatorAlphaLong: String,

    /** Short-form operator name, or empty string. */
    val operatorAlphaShort: String,

    /** Closed Subscriber Group (CSG) indicator, or null if API < 30 or no CSG info. */
    val csgIndicator: Boolean?,

    /** CSG home NodeB name, or null if API < 30 or no CSG info. */
    val homeNodebName: String?,

    /** CSG identity, or null if API < 30 or no CSG info. */
    val csgIdentity: Int?,

    // ── Generic Cell Metadata ──

    /** Timestamp of the cell info, from [CellSignalCache.getCellTimeMillis]. */
    override val timestamp: Long,

    /** Whether the cell is registered. */
    override val registered: Boolean,

    /** Subscription ID. */
    override val subscriptionId: Int,

    /** Network operator name from [TelephonyManager.getNetworkOperatorName]. */
    override val networkOperatorName: String,

    /** Network country ISO from [TelephonyManager.getNetworkCountryIso]. */
    override val networkCountryISO: String,

    /** Whether currently roaming from [TelephonyManager.isNetworkRoaming]. */
    override val isRoaming: Boolean,

    /** Cell connection status of the cell info. */
    override val cellConnectionStatus: Int,

    /** Mobile Country Code as a string, or empty string. */
    override val mccString: String,

    /** Mobile Network Code as a string, or empty string. */
    override val mncString: String,

    /** Whether the detail was changed by the app. */
    override val appManipulated: Boolean = false,
) : CellDetail() {

    /**
     * Besides building the detail, from() passes the timing advance through CellSignalCache on
     * every call.
     */
    companion object {
        /**
         * Create LteCellDetail from a CellInfoLte.
         *
         * @param cellInfo The LTE cell info
         * @param subscriptionId Subscription ID of the cell info
         * @param telephonyManager TelephonyManager for the network operator data
         */
        fun from(cellInfo: CellInfoLte, subscriptionId: Int, telephonyManager: TelephonyManager): LteCellDetail {
            // The signal and identity are read once, so every field comes from the same snapshot
            // of cellInfo.
            val signal = cellInfo.cellSignalStrength
            val identity = cellInfo.cellIdentity

            // The stored timing advance is whatever CellSignalCache.recordValue returns for this
            // subscription and PCI, not necessarily the raw signal.timingAdvance. The lookup is
            // keyed by PCI, so two cells with the same PCI on one subscription share an entry.
            val tav = CellSignalCache.recordValue(
                subscriptionId, identity.pci, signal.timingAdvance
            )

            // Fields that only exist from API 30 (R) are read only there: rssi, additionalPlmns,
            // bands and the CSG fields. cqiTableIndex needs API 31 (S). On older devices they are
            // null, which keeps "not available" apart from a reported value.
            return LteCellDetail(
                dbm = signal.dbm,
                asuLevel = signal.asuLevel,
                cqi = signal.cqi,
                rsrp = signal.rsrp,
                level = signal.level,
                rsrq = signal.rsrq,
                rssi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) signal.rssi else null,
                rssnr = signal.rssnr,
                timingAdvance = tav,
                cqiTableIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) signal.cqiTableIndex else null,
                ci = identity.ci,
                mccString = identity.mccString ?: "",
                mncString = identity.mncString ?: "",
                pci = identity.pci,
                additionalPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) identity.additionalPlmns.toList() else null,
                bands = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) identity.bands.toList() else null,
                tac = identity.tac,
                earfcn = identity.earfcn,
                bandwidth = identity.bandwidth,
                mobileNetworkOperator = identity.mobileNetworkOperator ?: "",
                operatorAlphaLong = identity.operatorAlphaLong?.toString() ?: "",
                operatorAlphaShort = identity.operatorAlphaShort?.toString() ?: "",
                csgIndicator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) identity.closedSubscriberGroupInfo?.csgIndicator else null,
                homeNodebName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) identity.closedSubscriberGroupInfo?.homeNodebName else null,
                csgIdentity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) identity.closedSubscriberGroupInfo?.csgIdentity else null,
                timestamp = CellSignalCache.getCellTimeMillis(cellInfo),
                registered = cellInfo.isRegistered,
                subscriptionId = subscriptionId,
                networkOperatorName = telephonyManager.networkOperatorName,
                networkCountryISO = telephonyManager.networkCountryIso,
                isRoaming = telephonyManager.isNetworkRoaming,
                cellConnectionStatus = cellInfo.cellConnectionStatus
            )
        }
    }
}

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
