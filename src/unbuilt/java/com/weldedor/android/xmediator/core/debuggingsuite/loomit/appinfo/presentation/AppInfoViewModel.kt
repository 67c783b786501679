/*
 * Keeps the latest app info in a state flow that starts with the "N/D" placeholder and is filled
 * by collecting GetAppInfo from the moment of construction. A share click snapshots the current
 * state into a ShareAppInfo and emits it on a separate shared flow. Both jobs run in one scope,
 * and onCleared cancels that scope, so clearing is final.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class AppInfoViewModel(
    private val getAppInfo: GetAppInfo,
    private val coroutineScope: CoroutineScope = CoroutineScope(DispatcherProvider().mainDispatcher.value),
) : AppInfoContract {
    private val appInfoState: MutableStateFlow<AppInfoUI> = MutableStateFlow(AppInfoUI.noData())
    private val appInfoUIFlow: StateFlow<AppInfoUI> = appInfoState

    /**
     * With no replay or buffer, an emit while nobody collects is dropped, so a share click only
     * reaches a collector that is already subscribed.
     */
    private val shareInfoChannel: MutableSharedFlow<ShareAppInfo> = MutableSharedFlow()
    private val shareAppInfoFlow: SharedFlow<ShareAppInfo> = shareInfoChannel.asSharedFlow()

    init {
        coroutineScope.launch {
            getAppInfo.execute().collect {
                appInfoState.value = it
            }
        }
    }

    override val appInfoUI: Flow<AppInfoUI>
        get() = appInfoUIFlow
    override val shareAppInfo: Flow<ShareAppInfo>
        get() = shareAppInfoFlow

    override fun onCleared() {
        // After this, later launches from onShareClicked never run; if a scope was passed in, the
        // caller's scope is cancelled too.
        coroutineScope.cancel()
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            shareInfoChannel.emit(ShareAppInfo.from(appInfoState.value))
        }
    }
}
