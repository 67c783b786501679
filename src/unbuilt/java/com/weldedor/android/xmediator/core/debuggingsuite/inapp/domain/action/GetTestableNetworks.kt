/*
 * Turns each initialization status into the list of networks that can be tested. The list is empty
 * when the SDK failed or is not initialized. Otherwise it holds only successful networks, sorted
 * by name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    /**
     * Suspends only to obtain the status flow, while network statuses are fetched inside map on
     * each emission during collection.
     */
    suspend fun execute(): Flow<List<NetworkStatus.Successful>> {
        val isInitialized = debuggingSuiteRepository.getInitializationStatus()
        return isInitialized.map { status ->
            if (status == InitializationStatus.SdkFailed || status == InitializationStatus.SdkNotInitialized) {
                listOf()
            } else {
                val networkStatus = networkStatusService.getNetworksStatus()
                networkStatus
                    .filterIsInstance<NetworkStatus.Successful>()
                    .sortedBy { it.name }
            }
        }
    }
}
