/*
 * Loads an ad for one placement by asking the waterfall service for a waterfall, running it
 * through a loader, and, when the waterfall names a next phase, running a postbid round as well.
 * runPostbidPhase is the entry point: it requests the waterfall on the request dispatcher, then
 * switches to the load dispatcher to log and run fetchWaterfallPhase. fetchWaterfallPhase runs the
 * instances through runWaterfall and has the resolver turn the session into a request result. It
 * then either returns that result or passes it to runNextPhase, which picks between the postbid
 * ad, the main ad, or no fill. customProperties is shared mutable state that each runPostbidPhase
 * sets and every later step of that load reads.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.value
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.withContext

internal class AdDispatcher(
    private val placementId: String,
    private val config: WaterfallService,
    private val instances: InstanceRepository,
    private val dispatchers: DispatcherProvider,
    private val metrics: Clock,
    private val tracker: EarlyInitializer,
    private val waterfallName: String,
    private val eventReporter: ViewerEventTracker,
    private val adType: AdType,
    private val session: AdContext,
    private val resolver: WaterfallRequestFactory,
) : AdLoader2 {
    /**
     * Starts empty and is replaced at the start of every runPostbidPhase call, so the waterfall
     * requests and resolver calls of one load all see the properties passed to that load.
     */
    private var customProperties: CustomProperties = CustomProperties()

    init {
        // With a null caching flag the cached branch cannot be taken, so this builds an uncached
        // loader, and the returned loader is not kept.
        buildAdRequest(null)
    }

    /**
     * Builds a new WaterfallLoader on each call. The only per-call input is the caching flag,
     * which chooses the ad repository; everything else comes from the shared session.
     */
    private fun buildAdRequest(instanceCaching: Boolean?): WaterfallLoader {
        val (primaryPlacements, secondaryPlacements) = SdkState.placements(
            session.configProvider.config
        )

        // The placement is looked up with contains, so the match relies on AdConfig2Placement
        // equality with test and group both false; an entry for this id that differs in those
        // fields does not count.
        val hasInstancePlacement =
            primaryPlacements.plus(secondaryPlacements).contains(
                AdConfig2Placement(
                    placementId = placementId,
                    test = false,
                    group = false
                )
            )
        // All three conditions must hold. For example, if the placement is listed and the
        // waterfall enables caching but the global toggle is off, the uncached repository is used;
        // a null or false flag gives the same result.
        val useInstanceRepository: Boolean =
            hasInstancePlacement && instanceCaching == true && XMediatorToggles.isInstanceCachingEnabled
        val adRepository =
            if (useInstanceRepository) session.repositoryFactory.create(session.repositoryConfig) else AdRepositories.uncached.value
        return WaterfallLoader(
            context = session.context,
            mediations = session.mediations,
            initializer = session.initializer,
            adRepository = adRepository,
            useOneStepAuction = session.useOneStepAuction,
            processIdProvider = session.processIdProvider,
        )
    }

    /**
     * Runs the main waterfall and builds its request result. The resolver receives the session's
     * per-adapter results and, if present, the dynamic skip-refill active flag.
     */
    private suspend fun fetchWaterfallPhase(
        waterfall: Waterfall
    ): Either<WaterfallError, LoadedAd> {
        val waterfallSession = this.runWaterfall(waterfall)
        val result = this.resolver.buildRequest(
            placementId = this.placementId,
            adType = this.adType,
            waterfall = waterfall,
            customProperties = this.customProperties,
            allowedAdapters = waterfallSession.results,
            dynamicSkipRefillActive = waterfallSession.dynamicSkipRefill?.active,
        )

        val nextPhase = waterfall.nextPhase
        // With no next phase the main result is final. It is reported through
        // trackWaterfallResult, and a session without a loadable becomes NoFill carrying the
        // result.
        if (nextPhase == null) {
            this.eventReporter.trackWaterfallResult(result)
            return waterfallSession.loadable()?.let { LoadedAd(it, result).success() }
                ?: WaterfallError.NoFill(result).error()
        }
        return this.runNextPhase(result, nextPhase, waterfallSession)
    }

    /**
     * Each call builds its own loader, so the caching choice follows the flag of the waterfall
     * being run. This covers both the main waterfall and the postbid waterfall.
     */
    suspend fun runWaterfall(waterfall: Waterfall): AdSession {
        val loader = this.buildAdRequest(waterfall.instanceCachingEnabled)
        val request = WaterfallLoadRequest(
            waterfall,
            waterfall.instances,
            this.placementId,
            this.adType,
            this.customProperties,
            waterfall.options,
        )
        val loaded = loader.load(request)

        val winner = loaded.winner
        // Stats are recorded only when the loader produced a winner. Latency is cut to whole
        // milliseconds, so 1.5 seconds is stored as 1500.
        if (winner != null) {
            val waterfallResult = StatsWaterfallResult(
                this.placementId,
                this.adType.value,
                winner.instance.id,
                winner.ecpm,
                winner.latency.inWholeMilliseconds,
            )

            this.tracker.track(waterfallResult)
        }
        return loaded
    }

    override suspend fun runPostbidPhase(
        lifecycle: AdLifecycle,
        storage: ProxyMarker,
        properties: CustomProperties,
    ): Either<WaterfallError, LoadedAd> {
        // Set before the waterfall request so that both the main and postbid phases use these
        // properties.
        this.customProperties = properties
        // prepare runs before stats is read for the same placement id, and the stats go with the
        // waterfall request.
        this.tracker.prepare(this.placementId)
        val stats = this.tracker.stats(this.placementId)
        // Kept for the FailedRequest event in the error branch.
        val lifecycleId = lifecycle.id
        // The network request runs on the request context; loading and phase handling run on the
        // load context.
        val response = withContext(this.dispatchers.requestContext.value) {
            config.requestWaterfall(lifecycle, storage, stats)
        }

        return when (response) {
            is Either.Success -> {
                val waterfall = response.value
                withContext(this.dispatchers.loadContext.value) {
                    logStart(waterfall)
                    fetchWaterfallPhase(waterfall)
                }
            }
            is Either.Error -> {
                // A failed waterfall request records a FailedRequest viewer event built from the
                // HTTP error, then returns the same failure as the result.
                val failure = response.error
                this.eventReporter.track(
                    this.eventReporter.eventViewer,
                    lifecycleId,
                    ViewerEvent.Type.FailedRequest,
                    this.eventReporter.payloadFactory.build(error = failure.httpError),
                )
                failure.error()
            }
        }
    }

    /**
     * Performs the postbid round after the main waterfall produced result. The main AdSession is
     * kept as a fallback.
     */
    private suspend fun runNextPhase(
        result: AdRequest2,
        phase: AdCallback2,
        session: AdSession,
    ): Either<WaterfallError, LoadedAd> {
        XMediatorLogger.info(Category.postbid) {
            describeNextPhase(phase)
        }

        // The next-phase request is sent with empty adapter lists, along with the tracker stats,
        // the main result and the phase.
        val noAdapters = ProxyMarker(emptyList(), emptyList())
        val stats = this.tracker.stats(this.placementId)
        val response = withContext(this.dispatchers.requestContext.value) {
            config.requestNextPhase(noAdapters, stats, result, phase)
        }

        val postbidWaterfall = response.value
        // A failed request or a missing waterfall falls back to the main session, logs the failure
        // message (null when there is no error), and reports the main result as the waterfall
        // result.
        if (!response.isSuccess() || postbidWaterfall == null) {
            val failureMessage = if (response is Either.Error) response.error.httpError.message else null
            XMediatorLogger.warning(Category.postbid) { postbidFailedMessage(failureMessage) }
            XMediatorLogger.info(Category.postbid) { returningPreviousMessage() }
            this.eventReporter.trackWaterfallResult(result)
            return session.loadable()?.let { LoadedAd(it, result).success() }
                ?: WaterfallError.NoFill(result).error()
        }

        // Goes through runWaterfall, so a postbid winner also has its stats recorded in the
        // tracker.
        val postbidSession = this.runWaterfall(postbidWaterfall)
        val postbidResult = this.resolver.buildRequest(
            placementId = this.placementId,
            adType = this.adType,
            waterfall = postbidWaterfall,
            customProperties = this.customProperties,
            allowedAdapters = postbidSession.results,
            dynamicSkipRefillActive = postbidSession.dynamicSkipRefill?.active,
        )

        // Order of preference: a matched postbid result wins, then a matched main result,
        // otherwise no fill. A match whose session has no loadable becomes RequestFailed with an
        // unexpected "Loadable null" error, not NoFill.
        if (postbidResult.matched) {
            XMediatorLogger.info(Category.postbid) { postbidMatchedMessage() }
            XMediatorLogger.debug(Category.postbid) { describeMatchedPostbid(postbidResult) }
            this.eventReporter.trackPostbidResult(postbidResult.winner, postbidResult)
            postbidSession.loadable()?.let { return LoadedAd(it, postbidResult).success() }
            XMediatorLogger.error(Category.postbid) { postbidFillNullLoadableMessage() }
            return WaterfallError.RequestFailed(
                HttpError.Unexpected(
                    "Loadable null"
                )
            ).error()
        }

        XMediatorLogger.info(Category.postbid) { postbidNoFillMessage() }
        if (result.matched) {
            XMediatorLogger.info(Category.postbid) { notifyingMatchedMainMessage() }
            XMediatorLogger.debug(Category.postbid) { describeMatched(postbidResult) }
            // Reports the main winner but pairs it with the postbid result, unlike the
            // postbid-matched branch.
            this.eventReporter.trackPostbidResult(result.winner, postbidResult)
            session.loadable()?.let { return LoadedAd(it, result).success() }
            XMediatorLogger.error(Category.postbid) { postbidNoFillNullLoadableMessage() }
            return WaterfallError.RequestFailed(
                HttpError.Unexpected(
                    "Loadable null"
                )
            ).error()
        }

        XMediatorLogger.info(Category.postbid) { notifyingUnmatchedMessage() }
        XMediatorLogger.debug(Category.postbid) { unmatchedPostbidMessage(postbidResult) }
        // Neither phase matched, so no winner is reported and NoFill carries the postbid result.
        this.eventReporter.trackPostbidResult(null, postbidResult)
        return WaterfallError.NoFill(postbidResult).error()
    }

    /**
     * Logs a one-line summary at info level and the full instance id list at debug level, both
     * under the waterfall category.
     */
    private fun logStart(waterfall: Waterfall) {
        XMediatorLogger.info(
            Category.waterfall
        ) {
            describeStart(waterfall)
        }

        XMediatorLogger.debug(
            Category.waterfall
        ) {
            describeWaterfallInstances(waterfall)
        }
    }

    /**
     * Produces text such as "(X) (lid:L) (N) Starting waterfall W with 3 instances". The count is
     * the size of the instance list.
     */
    private fun describeStart(
        waterfall: Waterfall
    ): String {
        val adTypeStr = this.adType.value
        val lid = waterfall.lifecycle.id
        val name = this.waterfallName
        val instanceCount = waterfall.instances.size
        return "($adTypeStr) (lid:$lid) ($name) Starting waterfall " +
            "${waterfall.id} with $instanceCount instances"
    }

    private fun postbidMatchedMessage(
    ): String = "Postbid fill - Notifying matched - postbid phase loaded"

    private fun describeMatchedPostbid(
        result: AdRequest2
    ): String {
        return "Matched with postbidResult: $result"
    }

    private fun unmatchedPostbidMessage(
        result: AdRequest2
    ): String {
        return "Unmatched with postbidResult: $result"
    }

    /**
     * Same text as describeMatchedPostbid, but it is used in the branch where the main phase
     * matched.
     */
    private fun describeMatched(
        result: AdRequest2
    ): String {
        return "Matched with postbidResult: $result"
    }

    private fun postbidNoFillMessage(
    ): String = "Postbid no-fill"

    private fun postbidNoFillNullLoadableMessage(
    ): String = "Postbid no-fill - instance result with loadable null"

    /**
     * A null error is interpolated literally, giving "Postbid request failed: null.".
     */
    private fun postbidFailedMessage(
        error: String?
    ): String {
        return "Postbid request failed: $error."
    }

    private fun postbidFillNullLoadableMessage(
    ): String = "Postbid fill with loadable null"

    private fun describeNextPhase(
        next: AdCallback2
    ): String {
        val nextId = next.id
        return "Resolve next phase: $nextId"
    }

    private fun notifyingMatchedMainMessage(
    ): String = "Notifying matched - main phase loaded"

    private fun notifyingUnmatchedMessage(
    ): String = "Notifying unmatched"

    /**
     * Joins instance ids with ", ". An empty instance list gives "[  ]" between the prefix and the
     * end of the line.
     */
    private fun describeWaterfallInstances(
        waterfall: Waterfall
    ): String {
        val adTypeStr = this.adType.value
        val lid = waterfall.lifecycle.id
        val name = this.waterfallName
        val instances = waterfall.instances.joinToString(
            separator = ", ",
            transform = { describeInstance(it) },
        )
        return "($adTypeStr) (lid:$lid) ($name) Waterfall instances [ $instances ]"
    }

    private fun describeInstance(
        instance: AdapterRequest
    ): CharSequence {
        return instance.id
    }

    private fun returningPreviousMessage(
    ): String = "Returning previous waterfall result"
}
