/*
 * Collects the device's visible cells as CellInfoModel entries, one pass per subscription or a
 * single untagged pass when no subscriptions are given. Each pass reads
 * TelephonyManager.allCellInfo, hands every CellInfo to the mapper for its radio type, then stamps
 * the result with connection status, registration flag, subscription id and timestamp. When a pass
 * reports no NR cell, an extra NR entry may be built from the current signal strength. Results
 * from all passes are concatenated in subscription order, and an empty total is returned as null.
 */
package io.draderia.sdk

import android.annotation.SuppressLint
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import android.telephony.SubscriptionInfo
import android.telephony.TelephonyManager
import java.util.Date
import java.util.concurrent.TimeUnit

object CellInfoCollector {

    suspend fun getSubscriptionCells(
        tm: TelephonyManager,
        subscriptions: List<SubscriptionInfo>?
    ): List<CellInfoModel>? {
        val result = collectSubscriptionCellsInternal(tm, subscriptions)
        // An empty list becomes null, so callers get null both when no cells were reported and
        // when every pass came back empty.
        return result.takeIf { it.isNotEmpty() }
    }

    /**
     * NR and TD-SCDMA classes exist only from API 29; the version check short-circuits before the
     * type test on older devices. Unrecognised subtypes return null and are dropped by mapNotNull
     * in collectCells.
     */
    private fun mapCellInfo(cellInfo: CellInfo): CellInfoModel? = when {
        VersionCheck.isAtLeastQ() && cellInfo is CellInfoNr ->       NrCellMapper.map(cellInfo)
        VersionCheck.isAtLeastQ() && cellInfo is CellInfoTdscdma ->  TdscdmaCellMapper.map(cellInfo)
        cellInfo is CellInfoCdma ->                         CdmaCellMapper.map(cellInfo)
        cellInfo is CellInfoGsm ->                          GsmCellMapper.map(cellInfo)
        cellInfo is CellInfoLte ->                          LteCellMapper.map(cellInfo)
        cellInfo is CellInfoWcdma ->                        WcdmaCellMapper.map(cellInfo)
        else -> null
    }

    @SuppressLint("NewApi")
    private fun mapConnectionStatus(cellInfo: CellInfo): CellServingStatus? {
        // cellConnectionStatus is API 28+, so older devices get no status at all rather than a
        // guessed one.
        if (!VersionCheck.isAtLeastP()) {
            return null
        }

        return CellServingStatus.fromCode(cellInfo.cellConnectionStatus)
    }

    @Suppress("DEPRECATION")
    private fun getSignalStrengthCell(telephonyManager: TelephonyManager, subscriptionId: Int?): CellInfoModel? {
        if (!VersionCheck.isAtLeastQ()) {
            return null
        }

        // Any exception from the signalStrength getter is treated like no reading. Only the first
        // NR strength in the list is used.
        val signalStrength = runCatching { telephonyManager.signalStrength }.getOrNull() ?: return null
        val nrSignalStrength = signalStrength.cellSignalStrengths
            .filterIsInstance<CellSignalStrengthNr>()
            .firstOrNull() ?: return null

        val mapped = NrCellMapper.map(nrSignalStrength)
        // An entry with neither rsrp nor rsrq carries no usable NR measurement, so it is
        // discarded.
        if (mapped.rsrp == null && mapped.rsrq == null) {
            return null
        }

        // The synthetic entry is marked secondary serving and unregistered, and it gets no
        // timestamp of its own here.
        return mapped.copy(
            connectionStatus = CellServingStatus.SECONDARY_SERVING,
            registered = false,
            subscriptionId = subscriptionId
        )
    }

    @SuppressLint("NewApi")
    private suspend fun getCellTimestamp(cellInfo: CellInfo): Date? {
        // API 30+ gives milliseconds directly; older devices give nanoseconds, so 5_000_000_000 ns
        // becomes 5000 ms.
        val timestampMillis =
            if (VersionCheck.isAtLeastR()) {
                cellInfo.timestampMillis
            } else {
                TimeUnit.NANOSECONDS.toMillis(cellInfo.timeStamp)
            }
        // Zero or negative values are treated as no timestamp.
        if (timestampMillis <= 0L) {
            return null
        }
        return TimestampConverter.toDate(timestampMillis)
    }

    @SuppressLint("MissingPermission")
    private suspend fun collectCells(
        telephonyManager: TelephonyManager,
        subscriptionId: Int?
    ): List<CellInfoModel> {
        // A failing or empty allCellInfo call yields an empty list for this pass.
        val cells = runCatching { telephonyManager.allCellInfo }.getOrNull()
            ?.takeIf { it.isNotEmpty() }
            ?.mapNotNull { cellInfo ->
            val model = mapCellInfo(cellInfo) ?: return@mapNotNull null
            model.copy(
                connectionStatus = mapConnectionStatus(cellInfo),
                registered = cellInfo.isRegistered,
                subscriptionId = subscriptionId,
                timestamp = getCellTimestamp(cellInfo)
            )
            } ?: return emptyList()
        val mapped = cells.toMutableList()
        // If the cell list already has an NR cell, the signal-strength fallback is skipped so NR
        // is not reported twice.
        if (mapped.any { it.technology == CellularTechnology.NR }) {
            return mapped
        }

        // No NR cell reported: fall back to the NR signal strength, if any
        getSignalStrengthCell(telephonyManager, subscriptionId)?.let { mapped.add(it) }
        return mapped
    }

    private suspend fun collectSubscriptionCellsInternal(
        telephonyManager: TelephonyManager,
        subscriptions: List<SubscriptionInfo>?
    ): List<CellInfoModel> {
        if (subscriptions.isNullOrEmpty()) {
            // Without subscriptions there is one pass on the base manager, with subscriptionId
            // left null.
            return collectCells(telephonyManager, subscriptionId = null)
        }

        val cells = mutableListOf<CellInfoModel>()
        for (subscription in subscriptions) {
            // If a per-subscription manager cannot be created, the base manager is queried
            // instead, but its cells are still tagged with this subscription's id.
            val simTelephonyManager = runCatching {
                telephonyManager.createForSubscriptionId(subscription.subscriptionId)
            }.getOrNull() ?: telephonyManager
            // Each subscription's cells are appended in order, so the same physical cell can
            // appear once per subscription.
            cells += collectCells(simTelephonyManager, subscriptionId = subscription.subscriptionId)
        }
        return cells
    }
}
