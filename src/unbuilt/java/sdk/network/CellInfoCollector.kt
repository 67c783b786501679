/*
 * Turns the device's reported cell list into CellInformation records for one SIM card. Cells are
 * first narrowed to registered or serving ones, then each supported radio type is mapped field by
 * field. Sentinel integers for unknown values become null through toNullableInt, and MCC/MNC go
 * through getMcc2/getMnc2 so older API levels are handled. A final pass drops NR_NSA entries that
 * lack an operator code when no LTE anchor exists, then removes duplicates. The object holds no
 * state, so calls are independent and may come in any order.
 */
package sdk.network

import android.os.Build
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellIdentityTdscdma
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma

import sdk.data.enums.mobile.NetworkType
import sdk.data.model.mobile.CellInformation
import sdk.data.model.mobile.SimCard

// Builds detailed real-time cell tower information.
object CellInfoCollector {
    // Converts sentinel values (-1 and Int.MAX_VALUE) to null for cleaner output.
    fun Int.toNullableInt(): Int? {
        // A value of 0 is a real reading and is kept. Example: tac 2147483647 or -1 gives null,
        // while tac 0 stays 0.
        return if (this == -1 || this == Int.MAX_VALUE) null else this
    }

    // Mcc Compatibility
    fun getMcc2(cellIdentity: Any?): String? {
        // From API 28 the string getters keep leading zeros, so an MNC of "01" stays "01". The
        // older int getters below would give 1 and print "1", losing the zero. Identity types
        // other than LTE, WCDMA and GSM give null on both paths.
        return if (android.os.Build.VERSION.SDK_INT >= 28) {
            when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mccString
                is CellIdentityWcdma -> cellIdentity.mccString
                is CellIdentityGsm -> cellIdentity.mccString
                else -> null
            }
        } else {
            @Suppress("DEPRECATION")
            val mccInt = when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mcc
                is CellIdentityWcdma -> cellIdentity.mcc
                is CellIdentityGsm -> cellIdentity.mcc
                else -> Int.MAX_VALUE
            }
            // Zero is also treated as unknown here, so an int MCC of 0 becomes null rather than
            // "0". Unsupported identity types reach this check through the Int.MAX_VALUE fallback
            // above.
            if (mccInt == Int.MAX_VALUE || mccInt == 0) null else mccInt.toString()
        }
    }

    // Mnc Compatibility
    fun getMnc2(cellIdentity: Any?): String? {
        return if (android.os.Build.VERSION.SDK_INT >= 28) {
            when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mncString
                is CellIdentityWcdma -> cellIdentity.mncString
                is CellIdentityGsm -> cellIdentity.mncString
                else -> null
            }
        } else {
            @Suppress("DEPRECATION")
            val mncInt = when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mnc
                is CellIdentityWcdma -> cellIdentity.mnc
                is CellIdentityGsm -> cellIdentity.mnc
                else -> Int.MAX_VALUE
            }
            // Applies the same null rules as getMcc2, so a pre-28 MNC of 0 or Int.MAX_VALUE
            // becomes null.
            if (mncInt == Int.MAX_VALUE || mncInt == 0) null else mncInt.toString()
        }
    }

    // Converts the registered or serving cells into CellInformation entries, without duplicates.
    fun buildCellInfos(simCard: SimCard, allCells: List<CellInfo>): ArrayList<CellInformation> {
        // This is read once from the SIM's network type and used twice: to label NR cells NR_NSA
        // and to decide the final filtering.
        val isNsa = simCard.networkType == NetworkType.NR_5G_NSA

        val cellInfoList = ArrayList<CellInformation>()

        // Registered cells are always kept. An unregistered cell is kept only on API 29 or later,
        // and only when its connection status says primary or secondary serving. Before API 29, or
        // if reading the status throws, the cell is dropped.
        val filteredCells = allCells.filter { cell ->
            if (!cell.isRegistered) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        val status = cell.cellConnectionStatus
                        status == CellInfo.CONNECTION_PRIMARY_SERVING || status == CellInfo.CONNECTION_SECONDARY_SERVING
                    } catch (e: Exception) {
                        false
                    }
                } else {
                    false
                }
            } else {
                true
            }
        }

        // The type checks run in a fixed order and the first match wins. Any cell that matches no
        // branch gives null and is skipped.
        for (cell in filteredCells) {
            val info: CellInformation? =
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && cell is CellInfoNr) {
                    val id = cell.cellIdentity as CellIdentityNr
                    val ss = cell.cellSignalStrength as CellSignalStrengthNr

                    // Unlike the LTE, WCDMA and GSM branches, this one reads mccString and
                    // mncString directly. It can, because this branch only runs on API 29 or
                    // later.
                    CellInformation(
                        type = if (isNsa) "NR_NSA" else "NR",
                        mcc = id.mccString,
                        mnc = id.mncString,
                        operator = id.operatorAlphaLong?.toString(),
                        operatorShort = id.operatorAlphaShort?.toString(),
                        additionalPlmns = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) id.additionalPlmns.toList() else null,
                        areaCode = id.tac.toNullableInt(),
                        cellId = id.nci.takeIf { it != Long.MAX_VALUE && it != -1L },
                        pci = id.pci.toNullableInt(),
                        arfcn = id.nrarfcn.toNullableInt(),
                        bands = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) id.bands.filter { it != Int.MAX_VALUE }.toList() else null,
                        dbm = ss.dbm.toNullableInt(),
                        ssRsrp = ss.ssRsrp.toNullableInt(),
                        ssRsrq = ss.ssRsrq.toNullableInt(),
                        ssSinr = ss.ssSinr.toNullableInt(),
                        csiRsrp = ss.csiRsrp.toNullableInt(),
                        csiRsrq = ss.csiRsrq.toNullableInt(),
                        csiSinr = ss.csiSinr.toNullableInt()
                    )
                } else if (cell is CellInfoLte) {
                    val id = cell.cellIdentity
                    val ss = cell.cellSignalStrength

                    CellInformation(
                        type = "LTE",
                        mcc = getMcc2(id),
                        mnc = getMnc2(id),
                        operator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                            id.operatorAlphaLong?.toString()
                        else null,
                        operatorShort = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                            id.operatorAlphaShort?.toString()
                        else null,
                        additionalPlmns = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                            id.additionalPlmns.toList()
                        else null,
                        areaCode = id.tac.toNullableInt(),
                        cellId = id.ci.toNullableInt()?.toLong(),
                        pci = id.pci.toNullableInt(),
                        arfcn = id.earfcn.toNullableInt(),
                        bands = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) id.bands.filter { it != Int.MAX_VALUE }.toList() else null,
                        dbm = ss.dbm.toNullableInt(),
                        rsrp = ss.rsrp.toNullableInt(),
                        rsrq = ss.rsrq.toNullableInt(),
                        rssi = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                            ss.rssi.toNullableInt()
                        else null,
                        rssnr = ss.rssnr.toNullableInt(),
                        cqi = ss.cqi.toNullableInt(),
                        timingAdvance = ss.timingAdvance.toNullableInt(),
                        bandwidth = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) id.bandwidth.toNullableInt() else null
                    )
                } else if (cell is CellInfoWcdma) {
                    val id = cell.cellIdentity
                    val ss = cell.cellSignalStrength

                    // WCDMA fills pci with the primary scrambling code. ecNo is passed through
                    // without sentinel conversion.
                    CellInformation(
                        type = "WCDMA",
                        mcc = getMcc2(id),
                        mnc = getMnc2(id),
                        operator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                            id.operatorAlphaLong?.toString()
                        else null,
                        operatorShort = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                            id.operatorAlphaShort?.toString()
                        else null,
                        areaCode = id.lac.toNullableInt(),
                        cellId = id.cid.toNullableInt()?.toLong(),
                        pci = id.psc.toNullableInt(),
                        arfcn = id.uarfcn.toNullableInt(),
                        dbm = ss.dbm.toNullableInt(),
                        ecNo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                            ss.ecNo
                        else null
                    )
                } else if (cell is CellInfoGsm) {
                    val id = cell.cellIdentity
                    val ss = cell.cellSignalStrength

                    // For GSM the pci field carries the BSIC, so pci means different identifiers
                    // depending on type.
                    CellInformation(
                        type = "GSM",
                        mcc = getMcc2(id),
                        mnc = getMnc2(id),
                        operator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                            id.operatorAlphaLong?.toString()
                        else null,
                        operatorShort = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                            id.operatorAlphaShort?.toString()
                        else null,
                        areaCode = id.lac.toNullableInt(),
                        cellId = id.cid.toNullableInt()?.toLong(),
                        pci = id.bsic.toNullableInt(),
                        arfcn = id.arfcn.toNullableInt(),
                        dbm = ss.dbm.toNullableInt(),
                        bitErrorRate = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                            ss.bitErrorRate.toNullableInt()
                        else null
                    )
                } else if (cell is CellInfoCdma) {
                    val id = cell.cellIdentity
                    val ss = cell.cellSignalStrength

                    // CDMA has no MCC/MNC, so those fields stay null. The network ID fills both
                    // areaCode and networkId, and the base station ID fills both cellId and
                    // basestationId.
                    CellInformation(
                        type = "CDMA",
                        areaCode = id.networkId.toNullableInt(),
                        cellId = id.basestationId.toNullableInt()?.toLong(),
                        operator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                            id.operatorAlphaLong?.toString()
                        else null,
                        operatorShort = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                            id.operatorAlphaShort?.toString()
                        else null,
                        dbm = ss.dbm.toNullableInt(),
                        rssi = ss.cdmaDbm.toNullableInt(),
                        systemId = id.systemId.toNullableInt(),
                        networkId = id.networkId.toNullableInt(),
                        basestationId = id.basestationId.toNullableInt(),
                        basestationLatitude = if (id.latitude != Integer.MAX_VALUE) id.latitude / 14400.0 else null,
                        basestationLongitude = if (id.longitude != Integer.MAX_VALUE) id.longitude / 14400.0 else null
                    )
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && cell is CellInfoTdscdma) {
                    // As with NR, CellInfoTdscdma requires API 29, and the casts give access to
                    // its type-specific getters.
                    val id = cell.cellIdentity as CellIdentityTdscdma
                    val ss = cell.cellSignalStrength as CellSignalStrengthTdscdma

                    CellInformation(
                        type = "TD-SCDMA",
                        mcc = id.mccString,
                        mnc = id.mncString,
                        operator = id.operatorAlphaLong?.toString(),
                        operatorShort = id.operatorAlphaShort?.toString(),
                        areaCode = id.lac.toNullableInt(),
                        cellId = id.cid.toNullableInt()?.toLong(),
                        pci = id.cpid.toNullableInt(),
                        arfcn = id.uarfcn.toNullableInt(),
                        dbm = ss.dbm.toNullableInt(),
                    )
                } else {
                    // This branch also covers NR and TD-SCDMA cells seen on devices below API 29.
                    null
                }

            if (info != null) {
                cellInfoList.add(info)
            }
        }

        // This is computed after mapping, so only cells that passed the serving filter and were
        // mapped to LTE count as an anchor.
        val hasLte = cellInfoList.any { it.type == "LTE" }

        // NR_NSA cells lacking MCC/MNC are only kept when an LTE anchor cell is present.
        val updatedList = cellInfoList
            .filter { !(isNsa && it.type == "NR_NSA" && (it.mcc == null || it.mnc == null) && !hasLte) }

        // distinctBy keeps the first entry for each (type, areaCode, cellId) triple. Entries with
        // null area and cell IDs of the same type collapse into one. Example: two NR_NSA cells,
        // both with null tac and nci, leave a single entry.
        return ArrayList(
            updatedList.distinctBy { Triple(it.type, it.areaCode, it.cellId) }
        )
    }
}
