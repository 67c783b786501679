/*
 * Defines what the app info screen consumes: a flow of display state, a flow of share payloads, a
 * share action and a teardown call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow

internal interface AppInfoContract {
    val appInfoUI: Flow<AppInfoUI>
    val shareAppInfo: Flow<ShareAppInfo>

    fun onCleared()

    fun onShareClicked()
}
