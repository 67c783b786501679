/*
 * Runs one ad waterfall, loading instances one after another until the current instance succeeds
 * or none remain, and returns the resulting AdSession from prepareWaterfall. prepareWaterfall
 * creates a private coroutine scope, builds the LoaderRegistry and ExtraTimeController, then
 * suspends until resolveWaterfall resumes the continuation stored by startResolving. Each load is
 * launched by loadInstance with this loader as its callback. handleRequest, onAdded and onRemoved
 * do their work inside the shared limiter, compare the result with the registry's current
 * instance, and then either record it and move on through resumeNext or resolve. Once resolution
 * starts, the destroyed flag sends every later result to the extra-time controller.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import java.lang.ref.WeakReference
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.internal.toImmutableList

internal class WaterfallLoader(
    private val requestConfig: Clock,
    private val tag: String,
    private val instanceParams: LoadContext,
    private val resultSink: AdRepository2,
    private val eventDispatcher: LoadEventHandler,
    private val adLoader: WaterfallRequestFactory,
) : AdRequestCallback {
    /**
     * Shared by all three result callbacks, each of which runs its checks and registry updates
     * inside execute on this limiter, always with an empty string as key.
     */
    private val mutex: PermitLimiter = SemaphoreLimiter()
    /**
     * Created in prepareWaterfall; every launch in this class, including those made from
     * callbacks, needs it set first.
     */
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var waterfall: Waterfall
    private lateinit var waterfallResolverHelper: LoaderRegistry
    /**
     * Set true as soon as resolveWaterfall runs; from then on the callbacks hand results to
     * extraTimeHelper instead of advancing the waterfall.
     */
    private var destroyed = false
    private var customProperties: CustomProperties = CustomProperties()
    /**
     * Waterfall metadata id, used in log lines and as the third argument when a result is matched
     * against the current instance.
     */
    private var loadId = ""
    private var adTypeLabel: String = ""
    private lateinit var placementId: String
    private lateinit var adType: AdType
    /**
     * Set by startResolving and resumed by resolveWaterfall with the finished AdSession.
     */
    private var continuation: SafeContinuation<AdSession>? = null
    private var extraTimeHelper: ExtraTimeController? = null

    suspend fun prepareWaterfall(waterfallSetup: WaterfallSetup): AdSession {
        // Child coroutines reuse the caller's dispatcher when it has one, otherwise
        // Dispatchers.Default; the SupervisorJob keeps one failed load from cancelling the others.
        val dispatcher = coroutineContext[ContinuationInterceptor] as? CoroutineDispatcher ?: Dispatchers.Default
        coroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
        // Cancel the loader's own scope together with the caller's job
        coroutineContext[Job]?.invokeOnCompletion { cause -> cancelScope(cause) }
        // Must come after the scope is created because ExtraTimeController receives
        // coroutineScope.
        buildWaterfall(waterfallSetup)
        // The AdSession returned here comes from wrapCallback, which hands startResolving the
        // continuation that resolveWaterfall later resumes.
        return wrapCallback { resultContinuation -> startResolving(resultContinuation) }
    }

    private suspend fun buildWaterfall(waterfallSetup: WaterfallSetup) {
        val currentWaterfall = waterfallSetup.waterfall
        // Only the registry gets the filtered instance list; ExtraTimeController is given the
        // unfiltered waterfallSetup.
        val newSetup = waterfallSetup.copy(
            instances = filterLiveTestingInstances(waterfallSetup.instances)
        )

        waterfallResolverHelper = LoaderRegistry(newSetup, resultSink)

        extraTimeHelper = ExtraTimeController(
            coroutineScope,
            waterfallSetup,
            waterfallResolverHelper,
            adLoader,
            eventDispatcher
        )

        loadId = currentWaterfall.metadata.id
        customProperties = waterfallSetup.customProperties
        // An ad type value of x gives the log prefix (x).
        adTypeLabel = "(${waterfallSetup.adType.value})"
        waterfall = currentWaterfall
        placementId = waterfallSetup.placementId
        adType = waterfallSetup.adType
    }

    private suspend fun resolveWaterfall() {
        destroyed = true

        val extraTimeController = extraTimeHelper

        // Load jobs are kept only while the extra-time toggle is on and its controller reports
        // running; otherwise the jobs are snapshotted, the map is cleared, and each job is
        // cancelled, which through cancelInstance destroys its adapter.
        if (!XMediatorToggles.waterfallExtraTime || extraTimeController == null || !extraTimeController.isRunning()) {
            val waterfallResolver = waterfallResolverHelper
            waterfallResolver.loadJobs.values.toList().also {
                waterfallResolver.loadJobs.clear()
            }.forEach { job ->
                job.cancel()
            }
        }

        val waterfallResolver = waterfallResolverHelper

        // Only server-bidding pending instances are reported to the sink; those without a
        // resolution get one built from the registry's request, lifecycle and waterfall ids, and
        // the registry's additional instances are appended before each is wrapped with its cpm and
        // priority.
        waterfallResolver.pendingInstances.toList()
            .filter { it.instance.biddingType == BiddingType.SERVER_BIDDING }
            .map { item ->
                val mediationType = when (item.instance.biddingType.ordinal) {
                    1 -> MediationType.CLIENT_BIDDING
                    2 -> MediationType.SERVER_BIDDING
                    else -> MediationType.WATERFALL_RESULT
                }
                if (item.resolution == null) {
                    WaterfallInstanceResolutionInfo(
                        item.instance,
                        InstanceResolution(
                            waterfallResolver.requestId,
                            waterfallResolver.lifecycleId,
                            waterfallResolver.waterfallId,
                            mediationType
                        )
                    )
                } else {
                    item
                }
            }.plus(waterfallResolver.additionalInstances)
            .map { item ->
                BidInstance(item, InstancePrice(item.instance.cpm, item.instance.priority))
            }.also {
                waterfallResolver.resultSink.addInstances(it)
            }

        // Every instance still pending is recorded as a Pending attempt, so the session also lists
        // instances that were never tried.
        waterfallResolver.attempts.addAll(
            waterfallResolver.pendingInstances.map { InstanceAttempt.Pending(it.toAttemptInfo()) }.toList()
        )

        val successAttempt = waterfallResolver.winner?.toAttempt()
        // With no winner the floor is set to null.
        waterfallResolver.resultSink.setFloor(successAttempt?.ecpm)

        val winner = waterfallResolver.winner
        val result = AdSession(
            ongoingAttempts = waterfallResolver.attempts.toImmutableList(),
            waterfallSession = successAttempt,
            waterfallWinner = winner?.instance,
            placement = winner
        )

        // deliverAd runs before the continuation is resumed, so the loaded event reaches
        // eventDispatcher before prepareWaterfall returns.
        deliverAd(result)

        continuation?.resume(result)
    }

    private suspend fun filterLiveTestingInstances(instances: List<WaterfallInstance>): List<WaterfallInstance> {
        // Returns the list unchanged when the toggle is off or no network is selected; otherwise
        // keeps only instances whose network equals the selection, which can leave the list empty.
        if (!XMediatorToggles.liveTestingEnabled) {
            return instances
        }

        val selectedNetwork = ServiceLocator.getSelectedNetwork.value.execute()

        if (selectedNetwork.isNullOrBlank()) {
            return instances
        }

        return instances.filter { it.network == selectedNetwork }
    }

    private suspend fun loadInstance(item: WaterfallInstanceResolutionInfo) {
        val activityRef = WeakReference(
            instanceParams.activityProvider.provide(),
        )

        val loadable: FormatLoader = when (instanceParams.adType) {
            // Banner loads throw IllegalStateException when bannerSize is null.
            AdType.BANNER -> BannerLoader(instanceParams.bannerSize ?: error("Banner size should not be null"))
            AdType.INTERSTITIAL -> InterstitialLoader()
            AdType.REWARDED -> RewardedLoader()
            AdType.APP_OPEN -> AppOpenLoader()
            AdType.NATIVE -> NativeLoader()
        }

        val loadData = AdapterLoader(
            instanceParams.adUnitId,
            instanceParams.containerSettings,
            instanceParams.readinessSettings,
            instanceParams.application,
            activityRef,
            loadable,
            ServiceLocator.adTypeValidator.value,
            instanceParams.instanceTracker,
            instanceParams.adapterPolicy,
        )

        val job = coroutineScope.launch {
            // The loader passes itself as the callback, so results arrive in handleRequest,
            // onAdded or onRemoved.
            loadData.load(item, this@WaterfallLoader)
        }
        // A job that ends by cancellation, for example from resolveWaterfall or a timeout in
        // onAdded, has its adapter destroyed in a new coroutine; normal completion or any other
        // failure leaves the adapter alone.
        job.invokeOnCompletion { cause -> cancelInstance(loadData, cause) }
        // Keyed by instance id, so a second load with the same id replaces the earlier entry.
        waterfallResolverHelper.loadJobs[item.instance.id] = job
        // Suspends until the load finishes; resumeNext launches this in its own coroutine, so its
        // caller is not held.
        job.join()
    }

    private fun cancelInstance(loadData: InstanceLoader, cause: Throwable?) {
        if (cause !is CancellationException) return

        coroutineScope.launch {
            loadData.destroy()
        }
    }

    private suspend fun deliverAd(session: AdSession) {
        // Without a winner loadable no event is built.
        val loadable = session.winnerLoadable() ?: return
        val result = adLoader.create(
            placementId,
            adType,
            waterfall,
            customProperties,
            session.ongoingAttempts,
            session.waterfallWinner?.instance,
        )

        result.winningAttempt()?.let { WaterfallLoadedEvent(result, loadable, it) }?.let { eventDispatcher.handle(it) }
    }

    /**
     * For id 42, network netA, 120 ms, CPM 1.5 and creative id c1 this gives "(idd:42) netA
     * instance success after 120 ms. CPM: 1.5 CreativeId: c1"; missing creative id or sub network
     * parts are left out.
     */
    private fun describeSuccess(success: AdEvent2.LoadSuccess): String {
        var build = " instance success after ${success.elapsed.inWholeMilliseconds} ms. CPM: ${success.instance.instance.cpm}"
        success.loadInfo.creativeId?.let { creativeId ->
            build += " CreativeId: $creativeId"
        }
        success.loadInfo.subNetwork?.let { subNetwork ->
            build += " Sub network: $subNetwork"
        }
        return "(idd:${success.instance.instance.id}) ${success.instance.instance.network}" + build
    }

    private fun describeFailure(failure: AdEvent2.LoadFailure): String {
        return failure.instance.instance.network + " instance failed after ${failure.elapsed.inWholeMilliseconds} ms: ${failure.error}"
    }

    /**
     * A success that does not match the current instance is dropped; a match records it and
     * resolves at once, so the remaining instances are not loaded.
     */
    override fun handleRequest(success: AdEvent2.LoadSuccess): Unit? {
        logInfo { describeSuccess(success) }

        coroutineScope.launch {
            mutex.execute("") {
                if (destroyed) {
                    extraTimeHelper?.handleSuccess(success)
                    return@execute
                }

                val current = waterfallResolverHelper.currentInstance.get()
                if (LoadContextMatcher.areCacheKeysEqual(success.instance, current?.instance, loadId)) {
                    waterfallResolverHelper.recordSuccess(success)
                    resolveWaterfall()
                }
            }
        }
        return Unit
    }

    override fun onAdded(failure: AdEvent2.LoadFailure) {
        logDebug { describeFailure(failure) }

        coroutineScope.launch {
            mutex.execute("") {
                // Results arriving after the waterfall finished go to the extra-time controller
                if (destroyed) {
                    extraTimeHelper?.handleFailure(failure)
                    return@execute
                }

                val itemKey = failure.instance
                val current = waterfallResolverHelper.currentInstance.get()
                val isCurrentInstance = LoadContextMatcher.areCacheKeysEqual(itemKey, current?.instance, loadId)

                if (!isCurrentInstance) {
                    // A late failure only updates the latency of the matching attempt
                    if (XMediatorToggles.softTimeoutFailureUpdatesLatency) {
                        // Finds the first attempt with the same key and replaces it with a Failed
                        // attempt carrying this error; if no attempt matches, nothing changes.
                        val waterfallResolver = waterfallResolverHelper
                        waterfallResolver.attempts.indexOfFirst {
                            val attempt = it.attemptInfo()
                            // With caching on, the key is instance id plus waterfall id, falling
                            // back to the registry's waterfall id when there is no resolution, so
                            // id 7 in waterfall w1 compares as 7w1.
                            if (XMediatorToggles.isInstanceCachingEnabled) {
                                (itemKey.instance.id + (itemKey.resolution?.waterfallId ?: waterfallResolver.waterfallId)) ==
                                    (attempt.id + (attempt.resolution?.waterfallId ?: waterfallResolver.waterfallId))
                            } else {
                                itemKey.instance.id == attempt.id
                            }
                        }.takeIf { it != -1 }?.let { index ->
                            val previous = waterfallResolver.attempts[index]
                            val attemptDuration = (previous as? InstanceAttempt.Failed)?.duration

                            // An earlier Failed attempt keeps its recorded duration and gains this
                            // failure's elapsed time as the last value, so 3000 ms then a late
                            // 4500 ms gives 3000 ms and 4500 ms; any other attempt takes the
                            // elapsed time as its duration and null as the last value.
                            waterfallResolver.attempts[index] = if (attemptDuration != null) {
                                InstanceAttempt.Failed(
                                    failure.instance.toAttemptInfo(),
                                    attemptDuration,
                                    AdapterLoadErrorMapper.toInstanceError(failure.error),
                                    failure.elapsed,
                                )
                            } else {
                                InstanceAttempt.Failed(
                                    failure.instance.toAttemptInfo(),
                                    failure.elapsed,
                                    AdapterLoadErrorMapper.toInstanceError(failure.error),
                                    null,
                                )
                            }
                        }
                    }
                    return@execute
                }

                waterfallResolverHelper.recordFailure(failure)

                // Both kinds of timeout count here.
                val isTimeout = failure.error is AdapterLoadError.Timeout || failure.error is AdapterLoadError.InitTimeout

                // The job is always removed from the map, but only a timeout with the leak toggle
                // on also cancels it, which through cancelInstance destroys the adapter.
                if (!isTimeout || !XMediatorToggles.isDestroyAdapterLeakFixEnabled) {
                    waterfallResolverHelper.loadJobs.remove(itemKey.instance.id)
                } else {
                    waterfallResolverHelper.loadJobs.remove(itemKey.instance.id)?.cancel()
                }

                // Moves on to the next instance, or resolves if none remain.
                resumeNext()
            }
        }
    }

    override fun onRemoved(failure: AdEvent2.LoadFailure) {
        coroutineScope.launch {
            mutex.execute("") {
                if (destroyed) {
                    // After resolution the toggle chooses between release and handleFailure on the
                    // extra-time controller.
                    if (XMediatorToggles.isDestroyAdapterLeakFixEnabled) {
                        extraTimeHelper?.release(failure)
                    } else {
                        extraTimeHelper?.handleFailure(failure)
                    }
                    return@execute
                }

                val itemKey = failure.instance
                val current = waterfallResolverHelper.currentInstance.get()
                val isCurrentInstance = LoadContextMatcher.areCacheKeysEqual(itemKey, current?.instance, loadId)

                // Unlike onAdded, a result for an instance that is not current changes no attempt
                // here.
                if (!isCurrentInstance) {
                    return@execute
                }

                waterfallResolverHelper.recordFailure(failure)
                resumeNext()
            }
        }
    }

    private suspend fun resumeNext() {
        val waterfallHelper = waterfallResolverHelper
        // prepareNext is tried first, and a null from it falls back to the other pending accessor;
        // a null from both ends the waterfall.
        val nextItem = waterfallHelper.prepareNext(waterfallHelper.pendingInstances.g()) ?: waterfallHelper.pendingInstances.p()

        if (nextItem == null) {
            resolveWaterfall()
            return
        }

        coroutineScope.launch {
            loadInstance(nextItem)
        }
    }

    /**
     * Lines look like "(x) (lid:abc) (tag) message"; the message lambda is evaluated only inside
     * the logger's lambda.
     */
    private fun logDebug(message: () -> String) {
        XMediatorLogger.debug(Category.waterfallResolver) {
            "$adTypeLabel (lid:$loadId) ($tag) ${message()}"
        }
    }

    private fun logInfo(message: () -> String) {
        XMediatorLogger.info(Category.waterfallResolver) {
            "$adTypeLabel (lid:$loadId) ($tag) ${message()}"
        }
    }

    private fun startResolving(resultContinuation: SafeContinuation<AdSession>) {
        continuation = resultContinuation

        coroutineScope.launch {
            resumeNext()
        }
    }

    private fun cancelScope(cause: Throwable?) {
        // A null cause means the caller's job completed normally, which leaves the scope, and any
        // extra-time work in it, running; only failure or cancellation cancels it.
        cause ?: return

        coroutineScope.cancel(CancellationException("parent cancelled", cause))
    }
}
