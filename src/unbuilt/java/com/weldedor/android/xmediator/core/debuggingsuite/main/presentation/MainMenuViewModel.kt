/*
 * Backs the main menu: it mirrors the selected network as it changes, checks once whether any
 * testing tools exist, and on finishing a test clears the selection and logs it. All work runs in
 * one scope, on the main dispatcher by default, which onCleared cancels.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class MainMenuViewModel(
    private val getSelectedNetwork: GetSelectedNetwork,
    private val getAvailableTools: GetAvailableTools,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val coroutineScope: CoroutineScope = CoroutineScope(DispatcherProvider().mainDispatcher)
) : MainMenuContract {
    /**
     * Null until the first collected value arrives, so the menu starts with no network selected.
     */
    private val selectedNetworkMutableState = MutableStateFlow<String?>(null)
    override val selectedNetwork: Flow<String?>
        get() = selectedNetworkFlow
    private val selectedNetworkFlow: StateFlow<String?> = selectedNetworkMutableState

    /**
     * Hidden until the tool check completes.
     */
    private val showTestingToolsMutableState = MutableStateFlow(false)
    override val showTestingTools: Flow<Boolean>
        get() = showTestingToolsFlow
    private val showTestingToolsFlow: StateFlow<Boolean> = showTestingToolsMutableState

    init {
        coroutineScope.launch {
            getSelectedNetwork.executeAsFlow().collect {
                selectedNetworkMutableState.value = it
            }
        }
        // Runs once at creation; tools appearing later do not change the flag.
        coroutineScope.launch {
            showTestingToolsMutableState.value = getAvailableTools.execute().isNotEmpty()
        }
    }

    override fun onFinishTestClicked() {
        coroutineScope.launch {
            // Logging waits for the clear to finish, so a failed clear logs nothing.
            clearSelectedNetwork.execute()
            XMediatorLogger.info(Category.debuggingSuite) { stoppedTestMessage() }
        }
    }

    override fun onCleared() {
        // This also cancels an injected scope, and later clicks launch nothing.
        coroutineScope.cancel()
    }

    private fun stoppedTestMessage() = "Menu - Stopped In-App Test"
}
