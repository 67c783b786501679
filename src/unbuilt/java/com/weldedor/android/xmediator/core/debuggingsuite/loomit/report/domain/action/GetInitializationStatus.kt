/*
 * Exposes the repository's initialization status unchanged, as an action object for callers.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

internal class GetInitializationStatus(
	private val repository: DebuggingSuiteRepository,
) {

	fun execute() = repository
		.initializationStatus
}
