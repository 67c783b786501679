package io.ipinfo.device.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellIdentityLte
import android.telephony.CellInfoLte
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils

/**
 * Extracts telephony information from the device.
 */
object TelephonyInfo {

    /**
     * Retrieves the cell ID of the registered LTE cell.
     */
    fun getCellId(context: Context): Int? = getRegisteredLteCell(context)?.ci

    /**
     * Retrieves the network operator name.
     */
    fun getOperatorName(context: Context): String {
        // The non-null cast throws if the service lookup returns null; the MCC/MNC getters use a
        // nullable cast instead.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.networkOperatorName
    }

    /**
     * Retrieves the network country ISO code.
     */
    fun getCountryIso(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.networkCountryIso
    }

    /**
     * Checks if the device is using an embedded SIM.
     */
    fun isEmbeddedSim(context: Context): Boolean? {
        try {
            // Null means "unknown" and is kept distinct from false when permission is missing.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null
            }

            // SubscriptionInfo.isEmbedded exists from API 28, so older devices fall through to
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val subManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                val activeSubscription = subManager.getActiveSubscriptionInfo(
                    SubscriptionManager.getDefaultDataSubscriptionId()
                )
                // No active subscription for the default data ID also yields null.
                if (activeSubscription != null) {
                    return activeSubscription.isEmbedded
                }
            }
        } catch (ignored: SecurityException) {
        }
        // Null covers missing permission, API below 28, no active subscription and a
        // SecurityException.
        return null
    }

    /**
     * Retrieves the Mobile Country Code (MCC).
     */
    fun getMobileCountryCode(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val networkOperator = telephonyManager?.networkOperator
        // networkOperator is MCC followed by MNC; for "310260" the MCC is "310".
        return if (!networkOperator.isNullOrEmpty() && !TextUtils.isEmpty(networkOperator)) {
            networkOperator.substring(0, 3)
        } else {
            ""
        }
    }

    /**
     * Retrieves the Mobile Network Code (MNC).
     */
    fun getMobileNetworkCode(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val networkOperator = telephonyManager?.networkOperator
        return if (!networkOperator.isNullOrEmpty() && !TextUtils.isEmpty(networkOperator)) {
            // Everything after the 3-digit MCC, so "310260" gives "260" and a 2-digit MNC gives
            // two characters.
            networkOperator.substring(3)
        } else {
            ""
        }
    }

    /**
     * Checks if the device is roaming.
     */
    fun isRoaming(context: Context): Boolean? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.isNetworkRoaming
    }

    /**
     * Retrieves the MCC of the SIM card.
     */
    fun getSimCountryCode(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val simOperator = telephonyManager?.simOperator
        // Shorter values such as "31" return null rather than a partial code.
        return if (!simOperator.isNullOrEmpty() && simOperator.length >= 3) {
            simOperator.substring(0, 3)
        } else {
            null
        }
    }

    /**
     * Retrieves the MNC of the SIM card.
     */
    fun getSimNetworkCode(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val simOperator = telephonyManager?.simOperator
        return if (!simOperator.isNullOrEmpty() && simOperator.length >= 3) {
            // A value of exactly three characters yields an empty string, not null.
            simOperator.substring(3)
        } else {
            null
        }
    }

    /**
     * Gets the [CellIdentityLte] of the registered LTE cell, or null if not on LTE or if
     * permissions are not granted.
     */
    private fun getRegisteredLteCell(context: Context): CellIdentityLte? {
        return try {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null
            }
            // allCellInfo also requires fine location, so both permissions are checked before
            // querying.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null
            }

            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.allCellInfo
                .filterIsInstance<CellInfoLte>()
                .firstOrNull { it.isRegistered }
                ?.cellIdentity
        } catch (ignored: SecurityException) {
            // A permission revoked between the checks and the query lands here as null.
            null
        }
    }

    /**
     * Retrieves the tracking area code of the registered LTE cell.
     */
    fun getTac(context: Context): Int? = getRegisteredLteCell(context)?.tac
}
