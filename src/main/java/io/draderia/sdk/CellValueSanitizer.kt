package io.draderia.sdk

import android.telephony.CellIdentity
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellIdentityTdscdma
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo

/** Turns the modem's "unavailable" markers into null and formats a cell's operator codes. */
internal object CellValueSanitizer {
    fun sanitize(value: Int): Int? = value.takeIf { it != CellInfo.UNAVAILABLE }

    fun sanitize(value: Long): Long? = value.takeIf { it != CellInfo.UNAVAILABLE_LONG }

    /** "MCC-MNC", e.g. "310-260", or null when the cell reports neither. */
    fun formatMccMnc(identity: CellIdentity): String? {
        val (mcc, mnc) = codes(identity)
        return if (mcc == null || mnc == null) null else "$mcc-$mnc"
    }

    /** The numeric operator, MCC followed by MNC, e.g. "310260". */
    fun formatOperator(identity: CellIdentity): String? {
        val (mcc, mnc) = codes(identity)
        return if (mcc == null || mnc == null) null else "$mcc$mnc"
    }

    private fun codes(identity: CellIdentity): Pair<String?, String?> = when {
        !VersionCheck.isAtLeastP() -> null to null
        identity is CellIdentityGsm -> identity.mccString to identity.mncString
        identity is CellIdentityWcdma -> identity.mccString to identity.mncString
        identity is CellIdentityLte -> identity.mccString to identity.mncString
        VersionCheck.isAtLeastQ() && identity is CellIdentityTdscdma -> identity.mccString to identity.mncString
        VersionCheck.isAtLeastQ() && identity is CellIdentityNr -> identity.mccString to identity.mncString
        else -> null to null
    }
}
