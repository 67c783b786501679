/*
 * Inert main menu used before setup: both flows emit one fixed value, no network and hidden
 * testing tools, and then complete.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class MainMenuNotInitialized : MainMenuContract {
    private val selectedNetworkState = flowOf<String?>(null)
    override val selectedNetwork: Flow<String?> = selectedNetworkState
    private val showTestingToolsState = flowOf(false)
    override val showTestingTools: Flow<Boolean> = showTestingToolsState

    /**
     * Clicks are ignored, as there is nothing to clear.
     */
    override fun onFinishTestClicked() {
        // Not initialized: No action
    }

    override fun onCleared() {
        // Not initialized: No action
    }
}
