/*
 * Declares a presentation contract: two flows to observe, plus calls for selecting a network,
 * stopping a test and cleanup.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow

interface InAppNetworkTestingContract {
	val networks: Flow<*>
	val navigation: Flow<*>
	fun onNetworkSelected(position: Int)
	fun stopTest()
	fun onCleared()
}
