/*
 * Turns the repository's stream of app details into a stream of AppInfoUI. flatMapLatest maps each
 * emission to a one-element flow, so a newer emission replaces the older one. A null emission
 * yields AppInfoUI.noData().
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

internal class GetAppInfo(
	private val context: Context,
	private val repository: DebuggingSuiteRepository,
) {

	fun execute(): Flow<AppInfoUI> = repository.appDetails
		.flatMapLatest { appDetails ->
			if (appDetails == null) {
				flowOf(AppInfoUI.noData())
			} else {
				// The Unity version is read from the repository again on every non-null emission.
				flowOf(
					AppInfoUI(
						appKey = appDetails.appKey,
						xMediatorSdkVersion = "1.168.1",
						packageName = appDetails.bundleId,
						appVersion = appDetails.appVersion,
						unityVersion = repository.getUnityPackageManager(context),
					),
				)
			}
		}
}
