/*
 * Declares the user-info screen's observable data and its one-off share events, with a share
 * action and a cleanup call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.ShareUserInfo
import kotlinx.coroutines.flow.Flow

interface UserInfoContract {
    val userInfoUI: Flow<UserInfoUI>
    val shareUserInfo: Flow<ShareUserInfo>
    fun onShareClicked()
    fun onCleared()
}
