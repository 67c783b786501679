/*
 * Drives the in-app network testing screen: it collects the testable networks, reads the saved
 * selection before publishing each list, and maps them to rows flagged by selection. Choosing or
 * stopping saves or clears the selection, then emits a one-shot Exit event. All work runs in one
 * scope that onCleared cancels.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** ViewModel for the in-app network testing screen. */
class InAppNetworkTestingViewModel(
    private val testableNetworks: GetTestableNetworks,
    private val selectedNetworkAction: GetSelectedNetwork,
    private val saveSelectedNetworkAction: SaveSelectedNetwork,
    private val clearSelectedNetworkAction: ClearSelectedNetwork,
    private val scope: CoroutineScope = CoroutineScope(DispatcherProvider().mainDispatcher)
) : InAppNetworkTestingContract {

    /**
     * Compared against each network's name, not its id; null marks no row as selected.
     */
    private var selectedNetworkName: String? = null

    private val networksState = MutableStateFlow<List<NetworkStatus.Successful>>(emptyList())

    /**
     * Reads selectedNetworkName at mapping time, so it must be set before networksState changes
     * for rows to reflect it.
     */
    private val networksFlow: Flow<List<NetworkUI>> = networksState.map { networks ->
        networks.map { network ->
            NetworkUI(
                id = network.id,
                name = network.name,
                isSelected = network.name == selectedNetworkName
            )
        }
    }

    /**
     * Has no replay or buffer, so an Exit emitted while nothing collects navigation is dropped.
     */
    private val navigationEvents = MutableSharedFlow<Navigation>()
    override val navigation: Flow<Navigation> = navigationEvents

    /**
     * Swallows every exception, so a failing action ends its coroutine with no navigation or log.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    init {
        scope.launch(exceptionHandler) {
            // Each emission re-reads the saved selection before publishing, so the map above sees
            // it.
            testableNetworks.execute().collect { networks ->
                selectedNetworkName = selectedNetworkAction.execute()
                networksState.value = networks
            }
        }
    }

    override val networks: Flow<List<NetworkUI>>
        get() = networksFlow

    override fun onCleared() {
        scope.cancel()
    }

    override fun onNetworkSelected(position: Int) {
        scope.launch(exceptionHandler) {
            // Position indexes the latest published list, e.g. 1 picks its second network; an
            // out-of-range index throws and is swallowed.
            val network = networksState.value[position]
            saveSelectedNetworkAction.execute(network)
            // Exit is emitted only after the save completes.
            navigationEvents.emit(Navigation.Exit)
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Network Test: Selected network $network" }
        }
    }

    override fun stopTest() {
        scope.launch(exceptionHandler) {
            clearSelectedNetworkAction.execute()
            navigationEvents.emit(Navigation.Exit)
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Network Test: Stopped test" }
        }
    }
}
