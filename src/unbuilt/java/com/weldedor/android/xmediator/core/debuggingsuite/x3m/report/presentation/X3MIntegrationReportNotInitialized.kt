/*
 * Implements the report contract for when the SDK is not initialized: networkInfo emits
 * SdkNotInitialized once and completes, and shareInfo completes without emitting.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

class X3MIntegrationReportNotInitialized : IntegrationReportContract {
    override val networkInfo: Flow<NetworkInfo> = flowOf(NetworkInfo.SdkNotInitialized)
    override val shareInfo: Flow<ShareInfo> = emptyFlow()

    /**
     * Both callbacks do nothing, so a share click never produces a payload and teardown holds
     * nothing to release.
     */
    override fun onShareClicked() = Unit
    override fun onCleared() = Unit
}
