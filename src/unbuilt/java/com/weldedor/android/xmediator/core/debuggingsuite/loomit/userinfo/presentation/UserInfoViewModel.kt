/*
 * Exposes user info as state that starts from noData and follows the GetUserInfo stream, and turns
 * share clicks into one-off ShareUserInfo events built from the latest state. Both jobs run in one
 * scope that onCleared cancels, after which no further updates or shares happen.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.GetUserInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.ShareUserInfo
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class UserInfoViewModel(
    private val getUserInfo: GetUserInfo,
    private val coroutineScope: CoroutineScope = CoroutineScope(DispatcherProvider().mainDispatcher)
) : UserInfoContract {
    private val userInfoStateFlow = MutableStateFlow(UserInfoUI.noData())
    override val userInfoUI: Flow<UserInfoUI>
        get() = userInfoUIFlow
    private val userInfoUIFlow: StateFlow<UserInfoUI> = userInfoStateFlow

    /**
     * With no replay or buffer, emit waits for current subscribers, and a share made while nobody
     * collects is lost.
     */
    private val mutableShareUserInfo = MutableSharedFlow<ShareUserInfo>()
    override val shareUserInfo: Flow<ShareUserInfo>
        get() = shareUserInfoFlow
    private val shareUserInfoFlow = mutableShareUserInfo.asSharedFlow()

    init {
        coroutineScope.launch {
            getUserInfo.execute().collect {
                userInfoStateFlow.value = it
            }
        }
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            // Reads the state when the coroutine runs, so it shares whatever was last collected,
            // or noData if nothing has arrived yet.
            mutableShareUserInfo.emit(ShareUserInfo.from(userInfoUIFlow.value))
        }
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }
}
