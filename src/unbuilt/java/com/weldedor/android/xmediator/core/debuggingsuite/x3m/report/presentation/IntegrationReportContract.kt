/*
 * Defines what the integration report screen reads: one flow of network info to render, one flow
 * of share payloads, and callbacks for the share action and teardown.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow

interface IntegrationReportContract {
    val networkInfo: Flow<NetworkInfo>
    val shareInfo: Flow<ShareInfo>

    fun onShareClicked()
    fun onCleared()
}
