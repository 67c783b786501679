/*
 * Looks up the stored selected network name and returns it only if a network with that exact name
 * currently reports a successful status. The result is null otherwise. execute does this once.
 * executeAsFlow repeats the lookup for each initialization status and, when the SDK is usable, for
 * each stored-name emission. Network statuses are fetched again on every lookup.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GetSelectedNetwork(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val networkStatusService: NetworkStatusService,
) {
    suspend fun execute(): String? {
        // A missing stored name returns null before any network statuses are fetched.
        val selected = selectedNetworkRepository.readNetworkName() ?: return null
        val networks = networkStatusService.getNetworksStatus()
        // Example: if "A" is stored but A's status is not Successful, no match is found and null
        // is returned.
        return networks
            .filterIsInstance<NetworkStatus.Successful>()
            .find { it.name == selected }?.name
    }

    fun executeAsFlow(): Flow<String?> =
        flow {
            // The inner collect runs inside this one, so the next initialization status is handled
            // only after the name flow completes.
            debuggingSuiteRepository.getInitializationStatus().collect { status ->
                if (status == InitializationStatus.SdkFailed || status == InitializationStatus.SdkNotInitialized) {
                    // A failed or uninitialized SDK yields null, the same result as no match.
                    emit(null)
                } else {
                    selectedNetworkRepository.readNetworkNameAsFlow().collect { selected ->
                        val networks = networkStatusService.getNetworksStatus()
                        emit(
                            networks
                                .filterIsInstance<NetworkStatus.Successful>()
                                .find { it.name == selected }?.name,
                        )
                    }
                }
            }
        }
}
