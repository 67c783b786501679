/*
 * Stands in for the testing screen when it cannot run: both flows complete without emitting and
 * every action does nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class NotInitializedInAppNetworkTestingViewModel : InAppNetworkTestingContract {
    override val networks: Flow<List<NetworkUI>> = emptyFlow()
    override val navigation: Flow<Navigation> = emptyFlow()
    override fun onNetworkSelected(position: Int) {
        // no-op
    }

    override fun stopTest() {
        // no-op
    }

    override fun onCleared() {
        // no-op
    }
}
