/*
 * Holds the latest network info as state and turns share clicks into one-off events. Construction
 * starts collecting GetNetworksInfo.execute() on the given scope, and each emission overwrites the
 * state. onShareClicked builds a ShareInfo from whatever the state holds at that moment. onCleared
 * cancels the scope, which stops the collection and any share still being emitted, and the view
 * model cannot launch work afterwards.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class X3MIntegrationReportViewModel(
    private val getNetworksInfo: GetNetworksInfo,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        DispatcherProvider().mainDispatcher.value
    )
) : IntegrationReportContract {

    /**
     * Starts as SdkNotInitialized, so a share made before the first emission reports that state.
     */
    private val networkInfoState = MutableStateFlow<NetworkInfo>(NetworkInfo.SdkNotInitialized)
    override val networkInfo: StateFlow<NetworkInfo> = networkInfoState

    /**
     * With no replay or buffer, a share event emitted while nothing collects is lost, and emit
     * waits until every active collector has received it.
     */
    private val shareInfoEvents = MutableSharedFlow<ShareInfo>()
    override val shareInfo: SharedFlow<ShareInfo> = shareInfoEvents.asSharedFlow()

    init {
        coroutineScope.launch {
            getNetworksInfo.execute().collect {
                networkInfoState.value = it
            }
        }
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            val result = networkInfoState.value
            shareInfoEvents.emit(ShareInfo.from(result))
        }
    }
}
