/*
 * Builds waterfall requests for the ad mediation backend from domain request objects, sends them
 * through a CachedWaterfallFetcher and turns the reply into a Waterfall. find and findNext follow
 * one path. A connectivity check can return an error early. Otherwise, inside handleRequest, each
 * reads the stored user context, assembles a DTO, fetches, and hands the response to
 * parseResponse. The user context makes a round trip: readCache attaches what offlineCache holds
 * to the outgoing request, and parseResponse stores whatever context the reply carries back into
 * it.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.Locale

/**
 * offlineCache and networkMonitor are optional. With no offlineCache, user context is neither sent
 * nor stored. With no networkMonitor, the connectivity check never stops a request.
 */
internal class WaterfallRepository(
    private val client: CachedWaterfallFetcher,
    requestMapper: RequestMapper,
    private val offlineCache: ContextReporter?,
    private val networkMonitor: ForegroundWatcher?,
) : RemoteInstanceSource {

    companion object {
        private fun offlineMessage(): String =
            "Skipping waterfall request: device is offline. Waiting for connectivity before retrying."

        /**
         * Returns null when there is no offlineCache or it holds no context. Otherwise it copies
         * every event field by field into the wire DTO, keeping the event order.
         */
        private fun readCache(repository: WaterfallRepository): UserContextDto? =
            repository.offlineCache?.contextData()?.let { user ->
                UserContextDto(
                    events = user.events.map {
                        UserContextItemDto(
                            encoding = it.encoding,
                            version = it.version,
                            hash = it.hash,
                            data = it.data,
                        )
                    },
                )
            }

        private suspend fun parseResponse(
            repository: WaterfallRepository,
            lifecycle: AdLifecycle,
            response: retrofit2.Response<AdConfigEntry>
        ): Waterfall {
            val body = response.body()
            // A non-successful status or an empty body throws IllegalStateException with text such
            // as "503 - Service Unavailable". Because kotlin.error returns Nothing, body is
            // smart-cast to non-null below.
            if (!response.isSuccessful || body == null) {
                kotlin.error("${response.code()} - ${response.message()}")
            }

            // This runs before mapping, so the returned context is stored even if buildRequest
            // then throws. A reply without userContext passes null to reportContext.
            repository.offlineCache?.reportContext(body.userContext?.toDomain())

            return RequestMapper.buildRequest(body, lifecycle)
        }
    }

    // Fails fast when network-aware retry is enabled and the device is offline.
    private fun networkError(): Either<HttpError, Waterfall>? =
        if (XMediatorToggles.isNetworkAwareRetryEnabled &&
            networkMonitor?.isForeground() == false
        ) {
            // Logs the offline message only on this early-return path, passing the function
            // reference rather than a built string.
            XMediatorLogger.debug(Category.apiRequest, Companion::offlineMessage)
            // Gives the Either error side holding HttpError.Unexpected, which find and findNext
            // return directly without making any request.
            error(HttpError.Unexpected("No network connectivity"))
        } else null

    override suspend fun find(request: WaterfallRequest): Either<HttpError, Waterfall> {
        // A null networkMonitor compares as null, not false, so the check passes and the request
        // goes ahead; the same holds when the toggle is off.
        networkError()?.let { return it }
        // handleRequest's result is returned as is, so the Either it builds from this block is
        // what callers see.
        return handleRequest("xmediator/waterfall (placementId: ${request.placementId})") {
            val lifecycle = request.lifecycle
            // Read on every call, so context stored by an earlier response's parseResponse is sent
            // with this request.
            val userContext = readCache(this)
            val appInfo = AppInfoMapper.map(request.environment)
            val publisherSdkInfo = ModelMapper.map(request.environment)

            // One entry per earlier reported result. Successes carry their extras as latestPrice
            // and their latency in milliseconds. Errors carry an empty latestPrice, an error key
            // and no latency.
            val cachedInstances: List<InstanceData> = request.instanceResults.values.map { pr ->
                val instanceUuid = pr.configuration.instanceUuid
                when (val value = pr.value) {
                    is Either.Success -> InstanceData(
                        instanceUuid = instanceUuid,
                        latestPrice = value.value.extras,
                        latency = pr.latency.inWholeMilliseconds,
                    )

                    is Either.Error -> InstanceData(
                        instanceUuid = instanceUuid,
                        latestPrice = emptyMap(),
                        errorType = AdInstanceMapper.toErrorKey(value.error),
                    )
                }
            }
            // Unlike the entries above, bid results keep instanceId, bidType and latency on both
            // branches, and only a success carries a price, taken from ecpm.
            val newInstances: List<InstanceData> = request.instanceResults.bidResults.map { br ->
                val instanceUuid = br.slot.instanceUuid
                val instanceId = br.slot.configuration.instanceId
                // Lowercased with Locale.US so the value does not change with the device locale; a
                // missing bidType stays null.
                val bidType = br.slot.configuration.bidType?.name?.lowercase(Locale.US)
                val latency = br.latency.inWholeMilliseconds
                
                when (val value = br.value) {
                    is Either.Success -> InstanceData(
                        instanceUuid = instanceUuid,
                        instanceId = instanceId,
                        bidType = bidType,
                        price = value.value.ecpm,
                        latestPrice = value.value.extras,
                        latency = latency,
                    )

                    is Either.Error -> InstanceData(
                        instanceUuid = instanceUuid,
                        instanceId = instanceId,
                        bidType = bidType,
                        latestPrice = emptyMap(),
                        latency = latency,
                        errorType = AdInstanceMapper.toErrorKey(value.error),
                    )
                }
            }
            // Earlier reported entries come first, then bid results, each in its source order.
            val instances = cachedInstances + newInstances

            val requestBody = WaterfallRequestDto(
                sessionId = request.sessionId,
                app = appInfo,
                sdkInfo = publisherSdkInfo,
                placementId = request.placementId,
                type = request.type,
                appStatus = request.appStatus.value,
                waterfallTimeout = request.waterfallTimeout,
                waterfallType = request.waterfallType,
                waterfallId = request.extras,
                instances = instances,
                device = DeviceDto.factory.fromResponse(request.deviceInfo),
                appConfig = request.appConfig.let { config ->
                    AppStatusDto(
                        status = config.visibility,
                        partnerSdks = config.readyPartners,
                        memoryAppUsage = config.memoryAppUsage,
                        memoryFree = config.memoryAppFree,
                        totalAppMemory = config.memoryAppThreshold,
                        lastExitReason = config.lastExitReason,
                    )
                },
                adSize = request.bannerSize?.let { AdSize(width = it.width, height = it.height) },
                userProperties = UserPropertiesDto.Mapper.fromUserProperties(request.userProperties),
                customProperties = request.customProperties.all,
                consents = ConsentDto.factory.fromSnapshot(request.consents),
                adFrequencyCap = AdFrequencyStateMapper.fromSnapshot(request.frequencyCap.state),
                sessionCounter = request.lifecycle.let {
                    // timeSinceCreation is lastShown when set, otherwise the time elapsed since
                    // startedAt. For example, with startedAt at 10 s, now at 25 s and no
                    // lastShown, it is 15 s.
                    CounterDto(
                        timeSinceCreation = it.lastShown
                            ?: (it.clock.now() - it.startedAt),
                        ad = it.count,
                    )
                },
                sns = SnsData.Mapper.fromSnapshot(request.sns),
                targeting = TargetingDto.Mapper.map(request.targeting),
                sessionFrameInfo = SessionFrameDto.Mapper.map(request.sessionFrame),
                lastSessionReports = SessionReportMapper.map(request.sessionFrame?.lastSessionReports),
                debuggingInfo = request.debugging?.let { debugging ->
                    DebuggingInfo(
                        targetedAbs = debugging.targetedABs.map { TargetedAb(it.id, it.group) },
                        excludeEps = debugging.excludeEps
                    )
                },
                userContext = userContext,
            )

            // placementId and adType are passed separately even though the body already holds
            // them.
            val response = client.fetchWaterfall(
                waterfallRequest = requestBody,
                placementId = requestBody.placementId,
                adType = requestBody.type,
            )
            // parseResponse receives the lifecycle read at the start of the block.
            parseResponse(this, lifecycle, response)
        }
    }

    /**
     * Asks for the next waterfall after an earlier result. Executions, winner, timeout, stack
     * trace and the session counter all come from request.previousResult rather than from fresh
     * instance results.
     */
    override suspend fun findNext(request: NextWaterfallRequest): Either<HttpError, Waterfall> {
        networkError()?.let { return it }
        return handleRequest("xmediator/waterfall/next (placementId: ${request.placementId})") {
            val lifecycle = request.lifecycle
            val userContext = readCache(this)
            val appInfo = AppInfoMapper.map(request.environment)
            val publisherSdkInfo = ModelMapper.map(request.environment)

            // waterfallId, lifecycleId and instances always come from NextWaterfallDefaults, while
            // the request's own extras go into the extras field. A missing stack trace is sent as
            // an empty map.
            val nextWaterfallRequest = WaterfallResultRequestDTO(
                sessionId = request.sessionId,
                app = appInfo,
                sdkInfo = publisherSdkInfo,
                placementId = request.placementId,
                type = request.type,
                waterfallTimeout = request.previousResult.waterfallTimeout,
                waterfallType = request.waterfallType,
                returnApiWaterfallVersion = request.returnApiWaterfallVersion,
                executions = AdInstanceMapper.toInstanceDataList(request.previousResult.executions),
                winner = request.previousResult.winner?.let { winner -> AdInstanceMapper.toInstanceData(winner) },
                customProperties = request.customProperties.all,
                userProperties = UserPropertiesDto.Mapper.fromUserProperties(request.userProperties),
                adSize = request.adSize.value,
                device = DeviceDto.factory.fromResponse(request.deviceInfo),
                extras = request.extras,
                stackTrace = request.previousResult.stackTrace ?: emptyMap(),
                consents = ConsentDto.factory.fromSnapshot(request.consents),
                adFrequencyCap = AdFrequencyStateMapper.fromSnapshot(request.frequencyCap.state),
                sessionCounter = request.previousResult.lifecycle.let {
                    // The counter uses the previous result's lifecycle, while parseResponse below
                    // receives request.lifecycle. Both follow the lastShown-or-elapsed rule.
                    CounterDto(
                        timeSinceCreation = it.lastShown
                            ?: (it.clock.now() - it.startedAt),
                        ad = it.count,
                    )
                },
                sns = SnsData.Mapper.fromSnapshot(request.sns),
                targeting = TargetingDto.Mapper.map(request.targeting),
                lastSessionReports = SessionReportMapper.map(request.sessionFrame?.lastSessionReports),
                waterfallId = NextWaterfallDefaults.waterfallId,
                lifecycleId = NextWaterfallDefaults.lifecycleId,
                instances = NextWaterfallDefaults.instances,
                sessionFrameInfo = SessionFrameDto.Mapper.map(request.sessionFrame),
                appState = PhaseDto(request.phase.name),
                waterfallInfo = WaterfallInfoDto(cacheReason = request.waterfallInfo.cacheReason),
                cachedInstances = request.cachedInstances?.map {
                    // A null cachedInstances stays null in the DTO rather than becoming an empty
                    // list. For each entry, ecpm goes into latestPrice and notifyParams into
                    // latency.
                    CachedInstanceDto(
                        instanceUuid = it.instanceUuid,
                        latestPrice = it.ecpm,
                        latency = it.notifyParams
                    )
                },
                userContext = userContext,
            )

            val response = client.fetchNextWaterfall(
                waterfallRequest = nextWaterfallRequest,
                placementId = nextWaterfallRequest.placementId,
                adType = nextWaterfallRequest.type,
            )
            // Handles the response as find does: the context is stored first, then the body is
            // mapped with request.lifecycle.
            parseResponse(this, lifecycle, response)
        }
    }
}
