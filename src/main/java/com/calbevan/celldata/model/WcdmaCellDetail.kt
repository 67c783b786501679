package com.calbevan.celldata.model

import android.os.Build
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import com.calbevan.celldata.util.CellSignalCache
import android.telephony.CellSignalStrengthWcdma

data class WcdmaCellDetail(
    override val type: CellType = CellType.WCDMA,

    // Signal Strength Fields
    val dbm: Int,                 // Signal strength in dBm
    val level: Int,               // Signal Level (higher means stronger signal)
    val asuLevel: Int,            // ASU (Arbitrary Strength Unit)
    val rssi: Int?,                 // RSSI parsed from the signal strength text
    val rscp: Int,                // Received Signal Code Power, in dBm
    val ecNo: Int?,          // Ec/No, in dB
    val bitErrorRate: Int?,       // Bit error rate for signal reception

    // Additional Network Fields
    val additionalPlmns: List<String>?, // Optional list of additional PLMNs (requires Android 11 / API level 30+)
    val mobileNetworkOperator: String, // Mobile network operator, empty if unavailable

    // Closed Subscriber Group (CSG) Information (API 30+)
    val csgIndicator: Boolean?,   // Indicates if the cell is part of a CSG
    val homeNodebName: String?,   // Home NodeB (HNB) name
    val csgIdentity: Int?,        // Closed subscriber group identity (API 30+)

    val operatorAlphaLong: String,
    val operatorAlphaShort: String,
    val psc: Int,   // Primary Scrambling Code (PSC)
    val uarfcn: Int,// UMTS Absolute RF Channel Number (UARFCN)
    val lac: Int,   // Location Area Code
    val cid: Int,   // Cell Identity

    // Common metadata fields inherited from CellDetail
    override val timestamp: Long,    // Time when the cell data was recorded
    override val registered: Boolean, // true if the device is registered with this cell
    override val subscriptionId: Int, // Subscription ID associated with the device
    override val networkOperatorName: String, // Name of the network operator (e.g., "T-Mobile", "Verizon")
    override val networkCountryISO: String,  // ISO country code of the network (e.g., "us", "in")
    override val isRoaming: Boolean, // true if the device is currently roaming
    override val cellConnectionStatus: Int, // Connection status

    override val mccString: String,
    override val mncString: String,

    override val appManipulated: Boolean = false,

) : CellDetail() {
    companion object {

        /**
         * Reads the signal object's toString text, keeping only the keys rssi, ss, ber, ecno and
         * rscp, matched case-insensitively and stored as Int. For example, "ss=-85 ber=99
         * EcNo=-10" gives rssi=-85, ber=99, ecno=-10. Keys that are absent stay out of the map.
         */
        fun extractHiddenWcdmaParams(signalStrength: Any): Map<String, Any> {
            val params = mutableMapOf<String, Any>()
            // Splitting on a single space means a value that itself contains a space is cut at
            // that point.
            val str = signalStrength.toString()

            // Keep only the "key=value" tokens of the space-separated text
            val arguments = str.split(" ").filter { it.contains("=") }

            arguments.forEach { argument ->
                val parts = argument.split("=")
                val key = parts[0]
                // Every kept token contains "=", so index 1 always exists. With "a=b=c" only "b"
                // is read, and "a=" gives an empty value that becomes 0.
                val value = parts[1]

                // Parse based on the key type
                when (key.lowercase()) {
                    "rssi" -> {
                        // A value that is not an integer is stored as 0 rather than left out, so
                        // the caller cannot tell it apart from a reported 0.
                        params["rssi"] = value.toIntOrNull() ?: 0
                    }

                    "ss" -> {
                        // "ss" writes the same slot as "rssi", so when both appear the one later
                        // in the text wins.
                        params["rssi"] = value.toIntOrNull() ?: 0
                    }

                    "ber" -> params["ber"] = value.toIntOrNull() ?: 0
                    "ecno" -> params["ecno"] = value.toIntOrNull() ?: 0
                    "rscp" -> params["rscp"] = value.toIntOrNull() ?: 0
                }
            }
            return params
        }


        // Function to convert CellInfoWcdma to WcdmaCellDetail
        fun from(
            cellInfo: CellInfoWcdma,
            subscriptionId: Int,
            telephonyManager: TelephonyManager
        ): WcdmaCellDetail {
            val cellSignalStrength = cellInfo.cellSignalStrength
            // Parsed values take priority over the typed getters below. The ecno getter is used
            // only when the text has no ecno key.
            val hiddenWcdmaParams = extractHiddenWcdmaParams(cellSignalStrength)

            // Every field read from cellIdentity's nullable getters falls back to an empty string,
            // so these fields are never null.
            return WcdmaCellDetail(
                dbm = cellSignalStrength.dbm,
                level = cellSignalStrength.level,
                asuLevel = cellSignalStrength.asuLevel,
                rssi = hiddenWcdmaParams["rssi"] as? Int,
                rscp = cellSignalStrength.dbm,
                ecNo = (hiddenWcdmaParams["ecno"] as? Int) ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    cellSignalStrength.ecNo
                } else null,// Requires API 30+
                bitErrorRate = (hiddenWcdmaParams["ber"]) as? Int,
                additionalPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // These accessors exist only from API 30, and on older releases the fields are
                    // null.
                    cellInfo.cellIdentity.additionalPlmns.toList()
                } else {
                    null
                }, // Requires API 30+
                mobileNetworkOperator = cellInfo.cellIdentity.mobileNetworkOperator ?: "",
                csgIndicator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // A cell without closed subscriber group info yields null for all three group
                    // fields.
                    cellInfo.cellIdentity.closedSubscriberGroupInfo?.csgIndicator?: null }else null ,
                homeNodebName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    cellInfo.cellIdentity.closedSubscriberGroupInfo?.homeNodebName?: null }else null ,
                csgIdentity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    cellInfo.cellIdentity.closedSubscriberGroupInfo?.csgIdentity?: null }else null ,
                operatorAlphaLong = cellInfo.cellIdentity.operatorAlphaLong?.toString() ?: "",
                operatorAlphaShort = cellInfo.cellIdentity.operatorAlphaShort?.toString() ?: "",
                psc = cellInfo.cellIdentity.psc,
                uarfcn = cellInfo.cellIdentity.uarfcn,
                lac = cellInfo.cellIdentity.lac,
                cid = cellInfo.cellIdentity.cid,
                timestamp = CellSignalCache.getCellTimeMillis(cellInfo),
                registered = cellInfo.isRegistered,
                subscriptionId = subscriptionId,
                networkOperatorName = telephonyManager.networkOperatorName,
                networkCountryISO = telephonyManager.networkCountryIso,
                isRoaming = telephonyManager.isNetworkRoaming,
                cellConnectionStatus = cellInfo.cellConnectionStatus,
                mccString = cellInfo.cellIdentity.mccString ?: "",
                mncString = cellInfo.cellIdentity.mncString ?: ""
            )
        }
    }
}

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
