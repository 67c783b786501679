package io.draderia.sdk

import android.annotation.SuppressLint
import android.telephony.CellIdentityNr
import android.telephony.CellInfoCdma
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr

/** NR cells, and the NR signal a modem reports without an NR cell. */
@SuppressLint("NewApi")
internal object NrCellMapper {
    fun map(cellInfo: CellInfoNr): CellInfoModel {
        val identity = cellInfo.cellIdentity as CellIdentityNr
        return map(cellInfo.cellSignalStrength as CellSignalStrengthNr).copy(
            arfcn = CellValueSanitizer.sanitize(identity.nrarfcn),
            physicalCellId = CellValueSanitizer.sanitize(identity.pci),
            cid = CellValueSanitizer.sanitize(identity.nci),
            plmnCode = CellValueSanitizer.formatMccMnc(identity),
            registeredOperator = CellValueSanitizer.formatOperator(identity),
            registeredOperatorName = identity.operatorAlphaLong?.toString(),
            registeredOperatorBrand = identity.operatorAlphaShort?.toString(),
        )
    }

    fun map(signalStrength: CellSignalStrengthNr): CellInfoModel = CellInfoModel(
        signalStrength = CellValueSanitizer.sanitize(signalStrength.asuLevel),
        rsrp = CellValueSanitizer.sanitize(signalStrength.ssRsrp),
        rsrq = CellValueSanitizer.sanitize(signalStrength.ssRsrq),
        technology = CellularTechnology.NR,
    )
}

@SuppressLint("NewApi")
internal object TdscdmaCellMapper {
    fun map(cellInfo: CellInfoTdscdma): CellInfoModel {
        val identity = cellInfo.cellIdentity
        val signalStrength = cellInfo.cellSignalStrength
        return CellInfoModel(
            arfcn = CellValueSanitizer.sanitize(identity.uarfcn),
            physicalCellId = CellValueSanitizer.sanitize(identity.cpid),
            signalStrength = CellValueSanitizer.sanitize(signalStrength.asuLevel),
            cid = CellValueSanitizer.sanitize(identity.cid)?.toLong(),
            plmnCode = CellValueSanitizer.formatMccMnc(identity),
            registeredOperator = CellValueSanitizer.formatOperator(identity),
            registeredOperatorName = identity.operatorAlphaLong?.toString(),
            registeredOperatorBrand = identity.operatorAlphaShort?.toString(),
            rscp = CellValueSanitizer.sanitize(signalStrength.rscp),
            technology = CellularTechnology.TDSCDMA,
        )
    }
}

internal object CdmaCellMapper {
    fun map(cellInfo: CellInfoCdma): CellInfoModel {
        val identity = cellInfo.cellIdentity
        val signalStrength = cellInfo.cellSignalStrength
        return CellInfoModel(
            signalStrength = CellValueSanitizer.sanitize(signalStrength.asuLevel),
            cid = CellValueSanitizer.sanitize(identity.basestationId)?.toLong(),
            registeredOperatorName = if (VersionCheck.isAtLeastP()) identity.operatorAlphaLong?.toString() else null,
            registeredOperatorBrand = if (VersionCheck.isAtLeastP()) identity.operatorAlphaShort?.toString() else null,
            rscp = CellValueSanitizer.sanitize(signalStrength.dbm),
            technology = CellularTechnology.CDMA,
        )
    }
}

internal object LteCellMapper {
    fun map(cellInfo: CellInfoLte): CellInfoModel {
        val identity = cellInfo.cellIdentity
        val signalStrength = cellInfo.cellSignalStrength
        return CellInfoModel(
            arfcn = CellValueSanitizer.sanitize(identity.earfcn),
            physicalCellId = CellValueSanitizer.sanitize(identity.pci),
            signalStrength = CellValueSanitizer.sanitize(signalStrength.asuLevel),
            cid = CellValueSanitizer.sanitize(identity.ci)?.toLong(),
            plmnCode = CellValueSanitizer.formatMccMnc(identity),
            registeredOperator = CellValueSanitizer.formatOperator(identity),
            registeredOperatorName = if (VersionCheck.isAtLeastP()) identity.operatorAlphaLong?.toString() else null,
            registeredOperatorBrand = if (VersionCheck.isAtLeastP()) identity.operatorAlphaShort?.toString() else null,
            rsrp = CellValueSanitizer.sanitize(signalStrength.rsrp),
            rsrq = CellValueSanitizer.sanitize(signalStrength.rsrq),
            timingAdvance = CellValueSanitizer.sanitize(signalStrength.timingAdvance),
            technology = CellularTechnology.LTE,
        )
    }
}

internal object WcdmaCellMapper {
    fun map(cellInfo: CellInfoWcdma): CellInfoModel {
        val identity = cellInfo.cellIdentity
        val signalStrength = cellInfo.cellSignalStrength
        return CellInfoModel(
            arfcn = CellValueSanitizer.sanitize(identity.uarfcn),
            physicalCellId = CellValueSanitizer.sanitize(identity.psc),
            signalStrength = CellValueSanitizer.sanitize(signalStrength.asuLevel),
            cid = CellValueSanitizer.sanitize(identity.cid)?.toLong(),
            plmnCode = CellValueSanitizer.formatMccMnc(identity),
            registeredOperator = CellValueSanitizer.formatOperator(identity),
            registeredOperatorName = if (VersionCheck.isAtLeastP()) identity.operatorAlphaLong?.toString() else null,
            registeredOperatorBrand = if (VersionCheck.isAtLeastP()) identity.operatorAlphaShort?.toString() else null,
            rscp = CellValueSanitizer.sanitize(signalStrength.dbm),
            technology = CellularTechnology.WCDMA,
        )
    }
}
