/*
 * Flattens an ad event's data into the AdRequestPayload DTO used for reporting. The single entry
 * point, toAdRequest, reads the request, matched instance, show info, counters and sequence config
 * from the event data. It converts each one, through helper mappers or inline when-blocks, into
 * DTO forms such as string error codes and short class tags. It fills the constant fields from
 * RequestDefaults. It keeps no state, so calls are independent and may come in any order.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError

internal object RequestMapper2 {

    @JvmStatic
    fun toAdRequest(
        eventType: EventType2,
        data: EventPayload2.Data,
    ): AdEventDto.AdRequestPayload {
        val requestId = data.requestId
        val loadRequest = data.request
        val trackingId = loadRequest.timing.id
        val waterfallId = loadRequest.waterfallId
        // The full instance list goes only into matched and unmatched request events; every other
        // event type sends null here.
        val instances = when (eventType) {
            EventType2.MatchedRequest,
            EventType2.UnmatchedRequest,
                -> InstanceDtoMapper.toDtos(loadRequest.instances)
            else -> null
        }
        // Without a matched instance, the request's own top instance is reported instead
        val topInstanceIndex = if (data.matchedInstance == null) data.request.topInstanceIndex else null
        val topInstance = (data.matchedInstance ?: data.request.topInstance)?.let { instance ->
            InstanceDtoMapper.toDto(instance)
        }
        // These three fields come from RequestDefaults, not from the event, so they are the same
        // in every payload.
        val label = RequestDefaults.label
        val defaultInstances = RequestDefaults.instances
        val detail = RequestDefaults.detail
        val lossDetectionInfo = data.lossDetections?.map { info ->
            LossDetectionDto(
                instanceId = info.instanceId,
                connectionType = info.connectionType,
                activityState = info.activityState,
            )
        }
        val waterfallInfo = WaterfallInfoDto(
            id = data.request.waterfallInfo.id,
        )
        val customProperties = data.request.customProperties
        val adSpace = data.adSpace
        // Map plus gives the right side priority, so a custom property already named
        // "app_ad_space" is replaced by the ad space value whenever one is present.
        val requestCustomProperties = if (adSpace == null) {
            customProperties.getAll()
        } else {
            customProperties.getAll() + mapOf("app_ad_space" to adSpace)
        }
        val adType = data.adType.value
        val parameters = data.parameters
        // A missing notifyParams becomes an empty map, so the payload never carries null for this
        // field.
        val notifyParams = data.request.notifyParams ?: emptyMap()
        val show = data.showInfo?.let { show ->
            ShowDetailsDto(
                pid = show.pid,
                ptype = show.ptype,
                puid = show.puid,
                error = when (val error = show.error) {
                    ShowError.AlreadyUsed -> "already_used"
                    ShowError.Loading -> "loading"
                    ShowError.NoLongerAvailable -> "no_longer_available"
                    ShowError.NotRequested -> "not_requested"
                    is ShowError.ShowFailed -> {
                        val code = error.adapterCode
                        val name = error.errorName
                        // For example, code 3 with name "NoFill" gives "show_failed_3_NoFill",
                        // code 3 alone gives "show_failed_3", and neither gives
                        // "show_failed_null".
                        val id = if (code != null && name != null) {
                            "${code}_$name"
                        } else {
                            code?.toString() ?: name ?: "null"
                        }
                        "show_failed_$id"
                    }
                    is ShowError.Capped -> {
                        "capped_${error.ruleId}"
                    }
                    // No error on the show info leaves the error field null rather than an empty
                    // string.
                    null -> null
                },
                sha = show.sha,
                acid = show.acid,
            )
        }
        val counters = data.counters?.let { counters ->
            with(counters) {
                // The session durations are cut to whole milliseconds, so 1.9 ms becomes 1. Null
                // durations stay null.
                UserCounterData(
                    sessionImpressions = sessionImpressions,
                    sessionLoadsScreen = sessionLoadsScreen,
                    sessionRequests = sessionRequests,
                    sessionTimeSinceStart = sessionTimeSinceStart?.inWholeMilliseconds,
                    sessionTimeFromLastLoadStart = sessionTimeFromLastLoadStart?.inWholeMilliseconds,
                )
            }
        }
        val capsImpressions = data.showInfo?.capsImpressions
        val timing = data.request.timing
        // When the timing has no ttl of its own, the elapsed time from startedAt to the clock's
        // current reading is sent instead.
        val segmentation = CounterDto(
            userCounters = counters,
            capsImpressions = capsImpressions,
            ttl = timing.ttl ?: (timing.clock.now() - timing.startedAt),
            impressions = timing.impressions,
        )
        val traceId = data.request.sequenceConfig?.traceId
        // Both traceId and sequences are null when the request has no sequence config. Classes
        // outside the nine listed are dropped by mapNotNull rather than reported as null entries.
        val sequences = data.request.sequenceConfig?.let { usedSequenceConfig ->
            val instanceClassesDto = usedSequenceConfig.instanceConfig.classes.mapNotNull { classDto ->
                when (classDto) {
                    AdFormatClass.AppOpen -> {
                        "apo"
                    }
                    AdFormatClass.Interstitial -> {
                        "itt"
                    }
                    AdFormatClass.Rewarded -> {
                        "rew"
                    }
                    AdFormatClass.BannerMrec -> {
                        "ban_m"
                    }
                    AdFormatClass.BannerPhone -> {
                        "ban_p"
                    }
                    AdFormatClass.BannerTablet -> {
                        "ban_t"
                    }
                    AdFormatClass.BannerAdaptive -> {
                        "ban_a"
                    }
                    AdFormatClass.NativeCustom -> {
                        "nat_c"
                    }
                    AdFormatClass.NativeSmall -> {
                        "nat_s"
                    }
                    else -> null
                }
            }
            SequenceConfig(
                classes = instanceClassesDto,
                weight = usedSequenceConfig.instanceConfig.weight,
                sequenceId = usedSequenceConfig.sequenceId,
            )
        }
        return AdEventDto.AdRequestPayload(
            requestId = requestId,
            trackingId = trackingId,
            waterfallId = waterfallId,
            instances = instances,
            topInstanceIndex = topInstanceIndex,
            topInstance = topInstance,
            label = label,
            defaultInstances = defaultInstances,
            detail = detail,
            lossDetection = lossDetectionInfo,
            waterfallInfo = waterfallInfo,
            customProperties = requestCustomProperties,
            adType = adType,
            parameters = parameters,
            notifyParams = notifyParams,
            show = show,
            segmentationCounters = segmentation,
            traceId = traceId,
            sequences = sequences,
        )
    }
}
