/*
 * Turns each emitted SDK initialization status into a NetworkInfo. The not-initialized and
 * SDK-failed states map to their own results. Every other status reads the current network
 * statuses and returns them split into two lists sorted by name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetNetworksInfo(
    private val repository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService
) {
    fun execute(): Flow<NetworkInfo> {
        return repository.getInitializationStatus().map {
            when (it) {
                InitializationStatus.SdkNotInitialized -> NetworkInfo.SdkNotInitialized
                InitializationStatus.SdkFailed -> NetworkInfo.Failed
                // These statuses, including Failed, still query the networks, so a mediation
                // failure still yields a Success that carries the per-network lists.
                InitializationStatus.Initializing,
                InitializationStatus.SdkSucceeded,
                InitializationStatus.Succeeded,
                InitializationStatus.Failed -> {
                    // Statuses are read again on every emission. Entries that are neither
                    // Successful nor MissingAdapter are left out of both lists.
                    val partners = networkStatusService.getNetworksStatus()
                    NetworkInfo.Success(
                        successful = partners.filterIsInstance<NetworkStatus.Successful>()
                            .sortedBy { item -> item.name },
                        missingAdapters = partners.filterIsInstance<NetworkStatus.MissingAdapter>()
                            .sortedBy { item -> item.name }
                    )
                }
            }
        }
    }
}
