/*
 * Inert user-info screen used before setup: it shows the noData fallback and never emits a share
 * request.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.ShareUserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class UserInfoNotInitialized : UserInfoContract {
    private val userInfoUIState = flowOf(UserInfoUI.noData())
    override val userInfoUI: Flow<UserInfoUI>
        get() = userInfoUIState

    /**
     * emptyFlow completes at once without values, so collectors of share events receive nothing.
     */
    private val shareUserInfoEvents = emptyFlow<ShareUserInfo>()
    override val shareUserInfo: Flow<ShareUserInfo>
        get() = shareUserInfoEvents

    /**
     * Clicks are dropped here.
     */
    override fun onShareClicked() {
        // Do nothing if the user info is not initialized
    }

    override fun onCleared() {
        // Do nothing
    }
}
