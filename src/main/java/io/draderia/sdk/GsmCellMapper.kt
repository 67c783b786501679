/*
 * Turns one GSM CellInfo into a CellInfoModel tagged as GSM, reading identity and signal fields
 * through CellValueSanitizer. Fields the platform adds only in later releases are left null on
 * older devices.
 */
package io.draderia.sdk

import android.telephony.CellInfoGsm

object GsmCellMapper {
    fun map(cellInfo: CellInfoGsm): CellInfoModel {
        val identity = cellInfo.cellIdentity
        val signalStrength = cellInfo.cellSignalStrength
        // Operator names need API 28 and bit error rate and timing advance need API 29; below
        // those levels they stay null. The sanitized cid is widened to Long, and a null result
        // stays null.
        return CellInfoModel(
            arfcn = CellValueSanitizer.sanitize(identity.lac),
            physicalCellId = CellValueSanitizer.sanitize(identity.arfcn),
            signalStrength = CellValueSanitizer.sanitize(signalStrength.asuLevel),
                cid = CellValueSanitizer.sanitize(identity.cid)?.toLong(),
                plmnCode = CellValueSanitizer.formatMccMnc(identity),
                     registeredOperator = CellValueSanitizer.formatOperator(identity),
                registeredOperatorName = if (VersionCheck.isAtLeastP()) identity.operatorAlphaLong?.toString() else null,
                     registeredOperatorBrand = if (VersionCheck.isAtLeastP()) identity.operatorAlphaShort?.toString() else null,
                bsic = CellValueSanitizer.sanitize(identity.bsic),
                rscp = CellValueSanitizer.sanitize(signalStrength.dbm),
                bitErrorRate = if (VersionCheck.isAtLeastQ()) CellValueSanitizer.sanitize(signalStrength.bitErrorRate) else null,
            timingAdvance = if (VersionCheck.isAtLeastQ()) CellValueSanitizer.sanitize(signalStrength.timingAdvance) else null,
            technology = CellularTechnology.GSM
        )
    }
}
