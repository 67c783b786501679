/*
 * Builds a one-shot snapshot of the device's cellular state from TelephonyManager and
 * SubscriptionManager, returning null when the snapshot cannot be built. The service state and
 * active subscriptions are read once and shared by several fields, including the per-subscription
 * cells and subscription details. Each version-gated or failing platform read becomes null for its
 * own field instead of aborting the whole snapshot.
 */
package io.draderia.sdk

import android.content.Context
import android.telephony.ServiceState
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

internal object CellularInfoFactory {

    /**
     * Any exception thrown while building is logged as a warning and turned into null, so callers
     * get either a complete snapshot or nothing.
     */
    suspend fun collectCellularInfo(context: Context): CellularInfo? {
        return runCatching { buildCellularInfo(context) }
            .onFailure { DraderiaLog.w("CellularInfoFactory: failed to collect cellular info", it) }
            .getOrNull()
    }

    private suspend fun buildCellularInfo(context: Context): CellularInfo? {
        // Without a TelephonyManager there is nothing to report, so the whole snapshot is null
        // rather than an object full of nulls.
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        val serviceState = getServiceState(manager)
        val subscriptions = getActiveSubscriptions(context)
        // Network and SIM operator codes are split separately because they differ when roaming.
        val (mcc, mnc) = splitOperatorCode(manager.networkOperator)
        val (simMcc, simMnc) = splitOperatorCode(manager.simOperator)

        return CellularInfo(
            cellBandwidths = getCellBandwidths(serviceState),
            cells = CellInfoCollector.getSubscriptionCells(manager, subscriptions),
            countryIso = manager.networkCountryIso.ifBlank { null },
            dataState = toDataState(manager),
            dataRoamingEnabled = isDataRoamingEnabled(manager),
            duplexMode = toDuplexMode(serviceState),
            mcc = mcc,
            mnc = mnc,
            mobileDataEnabled = isDataEnabled(manager),
            networkTypeInfo = getNetworkTypeInfo(manager),
            operator = manager.networkOperatorName.ifBlank { null },
            roaming = runCatching { manager.isNetworkRoaming }.getOrNull(),
            serviceState = toServiceStateInfo(serviceState),
            simCountryIso = manager.simCountryIso.ifBlank { null },
            simMcc = simMcc,
            simMnc = simMnc,
            simOperator = manager.simOperatorName.ifBlank { null },
            subscriptions = SubscriptionMapper.buildSubscriptions(
                context,
                manager,
                serviceState,
                subscriptions,
            ),
        )
    }

    /**
     * Returns null when the service is missing, the query throws, or the list is empty, so
     * downstream code sees a single "no subscriptions" value.
     */
    private fun getActiveSubscriptions(context: Context): List<SubscriptionInfo>? {
        val subManager = runCatching {
            context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
        }.getOrNull()
        return runCatching { subManager?.activeSubscriptionInfoList }.getOrNull()
            ?.takeIf(List<SubscriptionInfo>::isNotEmpty)
    }

    private fun getCellBandwidths(state: ServiceState?): List<Int>? {
        if (!VersionCheck.isAtLeastPie() || state == null) return null
        // An empty bandwidth array is normalised to null, like the other empty results here.
        return state.cellBandwidths?.toList()?.takeIf(List<Int>::isNotEmpty)
    }

    private fun getServiceState(manager: TelephonyManager): ServiceState? {
        if (!VersionCheck.isAtLeastOreo()) return null
        return runCatching { manager.serviceState }.getOrNull()
    }

    private fun getNetworkTypeInfo(manager: TelephonyManager): NetworkTypeInfo? {
        val networkTypeCode = runCatching {
            // From Nougat on, the data network type is read; older versions fall back to the
            // general network type, and a throwing read yields null.
            when {
                VersionCheck.isAtLeastNougat() -> manager.dataNetworkType
                else -> manager.networkType
            }
        }.getOrNull() ?: return null
        return NetworkTypeInfo.fromCode(networkTypeCode)
    }

    private fun isDataEnabled(manager: TelephonyManager): Boolean? {
        if (!VersionCheck.isAtLeastOreo()) return null
        return runCatching { manager.isDataEnabled }.getOrNull()
    }

    private fun isDataRoamingEnabled(manager: TelephonyManager): Boolean? {
        if (!VersionCheck.isAtLeastQ()) return null
        return runCatching { manager.isDataRoamingEnabled }.getOrNull()
    }

    private fun toDuplexMode(state: ServiceState?): DuplexMode2? {
        if (state == null || !VersionCheck.isAtLeastPie()) return null
        return DuplexMode2.fromCode(state.duplexMode)
    }

    /**
     * The first three characters are taken as the MCC and the rest as the MNC, so "310260" gives
     * "310" and "260", and "23415" gives "234" and "15". Blank input or input shorter than five
     * characters gives null for both.
     */
    private fun splitOperatorCode(operatorCode: String?): Pair<String?, String?> {
        if (operatorCode.isNullOrBlank() || operatorCode.length < 5) {
            return null to null
        }
        return operatorCode.substring(0, 3) to operatorCode.substring(3)
    }

    private fun toDataState(manager: TelephonyManager): ConnectionState? {
        val dataStateCode = runCatching { manager.dataState }.getOrNull() ?: return null
        return ConnectionState.fromCode(dataStateCode)
    }

    private fun toServiceStateInfo(state: ServiceState?): ServiceStateInfo? {
        // A null service state (pre-Oreo or a failed read) yields null here.
        state ?: return null
        return ServiceStateInfo.fromCode(state.state)
    }
}
