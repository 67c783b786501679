/*
 * Persists the chosen network by handing its full successful status to the repository, where
 * GetSelectedNetwork later reads the name back.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal class SaveSelectedNetwork(
    private val selectedNetworkRepository: SelectedNetworkRepository,
) {
    suspend fun execute(partner: NetworkStatus.Successful) {
        selectedNetworkRepository.update(partner)
    }
}
