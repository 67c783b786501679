/*
 * Builds the UI models for every mediation from the mediation service. It gathers the distinct
 * network ids of all mediations and loads their details with one repository call. It then maps
 * each mediation and its networks, and shows a network's SDK version only under the X3M debugger.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.NetworkInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger

internal class GetMediationsInfo(
	private val mediationService: MediationService,
	private val networkRepository: NetworkRepository,
) {

	suspend fun execute(): List<MediationInfoUI> = mediationService.getList().let { mediations ->
		val networks = mediations
			.flatMap { it.networks }
			.map { it.id }
			.distinct()

		// One batched lookup; distinct() keeps a network shared by several mediations from being
		// requested twice.
		val networkInfoList = networkRepository.listById(networks)

		mediations.map { mediation ->
			val isX3M = mediation.debugger == MediatorDebugger.X3M
			MediationInfoUI(
				name = mediation.name,
				sdkVersion = mediation.adapterStatus.toSdkVersion(),
				adapterVersion = mediation.adapterStatus.toAdapterVersion(),
				missingAdapter = mediation.adapterStatus.toMissingAdapter(),
				icon = mediation.icon,
				networks = mediation.networks
					.map { adapterStatus ->
						val network = networkInfoList.first { it.id == adapterStatus.id }
						NetworkInfoUI(
							name = network.name,
							missingAdapter = adapterStatus.toMissingAdapter(),
							sdkVersion = if (isX3M) adapterStatus.toSdkVersion() else null,
							adapterVersion = adapterStatus.toAdapterVersion(),
							icon = network.imageUrl,
						)
					}.sortedBy { it.name },
				debugger = mediation.debugger,
			)
		}
	}
}
