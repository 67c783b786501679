/*
 * Stands in for the app info presenter when nothing can load: it emits the "N/D" placeholder once,
 * never emits a share payload, and ignores share clicks and teardown.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class AppInfoNotInitialized : AppInfoContract {
    override val appInfoUI: Flow<AppInfoUI> = flowOf(AppInfoUI.noData())
    override val shareAppInfo: Flow<ShareAppInfo> = emptyFlow()

    override fun onCleared() = Unit

    override fun onShareClicked() = Unit
}
