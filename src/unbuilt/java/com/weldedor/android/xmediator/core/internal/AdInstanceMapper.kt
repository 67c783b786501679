/*
 * Builds the load-result records reported for ad instances from their state objects.
 * toInstanceData reads the shared fields from the state's info. It adds creative, network and the
 * detail ecpm and ad id only when the state also carries ad details, and adds load duration and
 * error key only when the state is timed. toErrorKey turns each instance error into a short
 * string, and toInstanceDataList applies the mapping over a mixed list.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError

/**
 * Translator from [InstanceState] to [AdLoadResultDto].
 */
internal object AdInstanceMapper {
    /**
     * Translate an [InstanceState] to an [AdLoadResultDto].
     */
    fun toInstanceData(state: InstanceState.Base): AdLoadResultDto {
        val details = state as? InstanceState.AdDetails
        val creative = details?.subPartner
        val network = details?.adNetwork
        // With details, ecpm and ad id come from them; otherwise ecpm comes from info and the
        // partner name stands in as the ad id.
        val (ecpm, id) = if (details != null) {
            details.ecpm to details.creativeId()
        } else {
            state.info.ecpm to state.info.partner
        }
        val duration = (state as? InstanceState.Timed)?.duration
        return AdLoadResultDto(
            instanceId = state.info.id,
            partner = state.info.partner,
            creative = creative,
            medKey = state.info.mediation.key,
            adId = id,
            ecpm = ecpm,
            network = network,
            elapsedTimeInInstance = state.elapsed().inWholeMilliseconds,
            timeToLoad = duration?.inWholeMilliseconds,
            errorReason = (state as? InstanceState.Timed)?.error?.let(::toErrorKey),
            meta = state.info.meta,
            placement = state.info.placement?.let { placement ->
                PlacementLifecycleRequest(
                    type = placement.type.type,
                    lifecycle = placement.lifecycleId,
                    waterfall = placement.waterfallId,
                    id = placement.placementId,
                )
            },
        )
    }

    /**
     * Map an [InstanceError] to its string key.
     */
    fun toErrorKey(error: InstanceError): String = when (error) {
        is InstanceError.InvalidConfiguration -> "config"
        InstanceError.InvalidClassname -> "classname"
        is InstanceError.LoadFailed -> when {
            // Both parts present give a joined key, e.g. adapterCode 3 and errorName "no_fill"
            // give "3_no_fill"; with neither, the key is "network".
            error.adapterCode != null && error.errorName != null -> "${error.adapterCode}_${error.errorName}"
            error.adapterCode != null -> error.adapterCode.toString()
            error.errorName != null -> error.errorName
            else -> "network"
        }

        InstanceError.InitializationFailed -> "init"
        InstanceError.ReinitializationUnsupported -> "reinit"
        InstanceError.Timeout -> "timeout"
        InstanceError.InitTimeout -> "init_timeout"
        InstanceError.UnsupportedType -> "unsupported"
        is InstanceError.Skipped -> if (error.reason == "low_memory") error.reason!! else "skipped"
        InstanceError.Unexpected -> "unexpected"
    }

    /**
     * Elements that are not InstanceState.Base, nulls included, are dropped rather than failing.
     */
    fun toInstanceDataList(states: List<Any?>): List<AdLoadResultDto> = states
        .filterIsInstance<InstanceState.Base>()
        .map { toInstanceData(it) }
}
