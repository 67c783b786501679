/*
 * Reads the cells that the telephony service reports and converts each one into a GSM, WCDMA, LTE
 * or NR CustomCellInfo. collectCellInfo passes every cell through every extractor. Each extractor
 * starts with a safe cast, so only the one matching the cell's class returns a value, and the
 * others return null and add nothing. Fields that older Android versions lack are guarded by
 * SDK_INT checks and filled with null, -1 or Int.MAX_VALUE, depending on the extractor. Without
 * fine-location permission, or when no cell list is available, the result is an empty list.
 */
package com.quabebex.client.datacollectors

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import android.telephony.TelephonyManager

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.quabebex.client.models.CustomCellInfo
import com.quabebex.client.models.GsmDetails
import com.quabebex.client.models.LteDetails
import com.quabebex.client.models.NrDetails
import com.quabebex.client.models.WcdmaDetails

fun collectCellInfo(
    context: Context,
): List<CustomCellInfo> {
    // Below Q (API 29) the NR slot is null, so the API-29-only extractor is never run there; the
    // null-safe invoke below skips that slot.
    val extractors: List<((CellInfo) -> CustomCellInfo?)?> = listOf(
        ::extractGsmInfo,
        ::extractWcdmaInfo,
        ::extractLteInfo,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ::extractNrInfo else null,
    )

    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val customCellInfoList = mutableListOf<CustomCellInfo>()

    // When the permission is not granted, allCellInfo is never read and the empty list is
    // returned.
    if (ContextCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) {
        // A null allCellInfo skips the loop. The CellInfo subclasses are distinct, so each cell
        // yields at most one entry, and cell types with no extractor, such as CDMA, yield none.
        // Output order follows allCellInfo.
        telephonyManager.allCellInfo?.forEach { cellInfo ->
            extractors.forEach { extractor ->
                extractor?.invoke(cellInfo)?.let { customCellInfoList.add(it) }
            }
        }
    }

    return customCellInfoList
}

/**
 * bands needs API 30 and csiCqiReport needs API 31, and both are null below that. MCC and MNC are
 * parsed from strings: a missing or non-numeric value gives null, and leading zeros are lost, so
 * an MNC of "01" becomes 1.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun extractNrInfo(cellInfo: CellInfo): CustomCellInfo.Nr? =
    (cellInfo as? CellInfoNr)?.let { nr->
        val identity = nr.cellIdentity as CellIdentityNr
        // The cast is needed because CellInfoNr exposes the base signal-strength type, and the SS
        // and CSI fields exist only on CellSignalStrengthNr.
        val strength = nr.cellSignalStrength as CellSignalStrengthNr
        val sdk = Build.VERSION.SDK_INT

        CustomCellInfo.Nr(
            isRegistered = nr.isRegistered,
            connectionStatus = if (sdk >= 28) nr.cellConnectionStatus else null,
            details = NrDetails(
                asuLevel = strength.asuLevel,
                bands = if (sdk >= 30) identity.bands else null,
                csiCqiReport = if (sdk >= 31) strength.csiCqiReport else null,
                csiRsrp = strength.csiRsrp,
                level = strength.level,
                mcc = identity.mccString?.toIntOrNull(),
                mnc = identity.mncString?.toIntOrNull(),
                nci = identity.nci,
                nrarfcn = identity.nrarfcn,
                pci = identity.pci,
                ssSinr = strength.ssSinr,
                ssRsrp = strength.ssRsrp,
                ssRsrq = strength.ssRsrq,
                tac = identity.tac,
            )
        )
    }

/**
 * From API 28, MCC and MNC come from the string getters, with -1 when the string is absent or
 * non-numeric; below 28 the int getters are used. connectionStatus is -1 below 28, and ecNo is
 * null below 30.
 */
fun extractWcdmaInfo(cellInfo: CellInfo): CustomCellInfo.Wcdma? =
    (cellInfo as? CellInfoWcdma)?.let { wcdma ->
        val identity = wcdma.cellIdentity
        val strength = wcdma.cellSignalStrength
        val sdk = Build.VERSION.SDK_INT

        CustomCellInfo.Wcdma(
            isRegistered = wcdma.isRegistered,
            connectionStatus = if (sdk >= 28) wcdma.cellConnectionStatus else -1,
            details = WcdmaDetails(
                asuLevel = strength.asuLevel,
                cid = identity.cid,
                ecNo = if (sdk >= 30) strength.ecNo else null,
                lac = identity.lac,
                level = strength.level,
                mcc = if (sdk >= 28) identity.mccString?.toIntOrNull() ?: -1 else identity.mcc,
                mnc = if (sdk >= 28) identity.mncString?.toIntOrNull() ?: -1 else identity.mnc,
                psc = identity.psc,
                dbm = strength.dbm,
                uarfcn = identity.uarfcn
            )
        )
    }

/**
 * Unlike GSM and WCDMA, an unparsable MCC or MNC becomes null, not -1. Below API 30, rsrp, rsrq
 * and rssnr are set to Int.MAX_VALUE, the value Android uses for an unavailable field, and rssi
 * falls back to dbm.
 */
fun extractLteInfo(cellInfo: CellInfo): CustomCellInfo.Lte? =
    (cellInfo as? CellInfoLte)?.let { lte ->
        val identity = lte.cellIdentity
        val strength = lte.cellSignalStrength
        val sdk = Build.VERSION.SDK_INT

        CustomCellInfo.Lte(
            isRegistered = lte.isRegistered,
            connectionStatus = if (sdk >= 28) lte.cellConnectionStatus else -1,
            details = LteDetails(
                asuLevel = strength.asuLevel,
                bands = if (sdk >= 30) identity.bands else null,
                bandwidth = if (sdk >= 28) identity.bandwidth else null,
                ci = identity.ci,
                cqi = strength.cqi,
                earfcn = identity.earfcn,
                level = strength.level,
                mcc = if (sdk >= 28) identity.mccString?.toIntOrNull() else identity.mcc,
                mnc = if (sdk >= 28) identity.mncString?.toIntOrNull() else identity.mnc,
                pci = identity.pci,
                rsrp = if (sdk >= 30) strength.rsrp else Int.MAX_VALUE,
                rsrq = if (sdk >= 30) strength.rsrq else Int.MAX_VALUE,
                rssi = if (sdk >= 30) strength.rssi else strength.dbm,
                rssnr = if (sdk >= 30) strength.rssnr else Int.MAX_VALUE,
                tac = identity.tac,
                timingAdvance = strength.timingAdvance,
            )
        )
    }

/**
 * rssi is read directly from API 30 onward and falls back to dbm below that. MCC and MNC follow
 * the WCDMA rule, giving -1 when the string is missing or non-numeric on API 28 and later.
 */
fun extractGsmInfo(cellInfo: CellInfo): CustomCellInfo.Gsm? =
    (cellInfo as? CellInfoGsm)?.let { gsm ->
        val identity = gsm.cellIdentity
        val strength = gsm.cellSignalStrength
        val sdk = Build.VERSION.SDK_INT

        CustomCellInfo.Gsm(
            isRegistered = gsm.isRegistered,
            connectionStatus = if (sdk >= 28) gsm.cellConnectionStatus else -1,
            details = GsmDetails(
                arfcn = identity.arfcn,
                asuLevel = strength.asuLevel,
                cid = identity.cid,
                lac = identity.lac,
                level = strength.level,
                mcc = if (sdk >= 28) identity.mccString?.toIntOrNull() ?: -1 else identity.mcc,
                mnc = if (sdk >= 28) identity.mncString?.toIntOrNull() ?: -1 else identity.mnc,
                rssi = if (sdk >= 30) strength.rssi else strength.dbm,
                timingAdvance = strength.timingAdvance,
            )
        )
    }
