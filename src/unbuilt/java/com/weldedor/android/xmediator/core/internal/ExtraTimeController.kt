/*
 * Runs an extra-time window in which loaders still held in loaderRegistry.jobs, keyed by adapter
 * configuration id, may finish after the waterfall. startExtraTime launches a single delay
 * coroutine for config.extraTime; when it elapses, every remaining job is cancelled and the
 * registry is cleared. Each network callback removes its loader from the registry, and once the
 * registry is empty the timer is cancelled early. On a success, a request is also built from the
 * losing ad's details, and a CacheHitEvent goes to the event handler when that request yields ad
 * details.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.NetworkLoadResult.LoadFailure
import com.weldedor.android.xmediator.core.internal.NetworkLoadResult.LoadSuccess
import com.weldedor.android.xmediator.core.internal.WaterfallInstance.AdDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration

internal class ExtraTimeController(
    private val scope: CoroutineScope,
    private val config: ExtraTimeConfig,
    private val loaderRegistry: LoaderRegistry,
    private val loaderFactory: WaterfallRequestFactory,
    private val eventHandler: LoadEventHandler
) {
    /**
     * Holds the running extra-time timer. While it is non-null, later startExtraTime calls keep
     * this timer and do not restart the delay.
     */
    private var timeoutJob: Job? = null

    /**
     * Wraps the winning network's losing ad details in a one-instance result. The loader is then
     * removed without cancelling its job, so that job can finish on its own.
     */
    fun onNetworkLoadSuccess(loadSuccess: LoadSuccess) {
        val adDetails = loadSuccess.losingAdDetails()
        XMediatorLogger.info(Category.waterfall) { networkLoadSuccessMessage(adDetails) }
        val waterfallInstancesResult = WaterfallInstancesResult(
            listOf(adDetails),
            adDetails,
            loadSuccess.resolutionInfo,
            loadSuccess,
        )
        // Tracking runs in its own coroutine, so the removeLoader call below does not wait for the
        // request to be built.
        scope.launch { loadAndTrack(waterfallInstancesResult) }
        removeLoader(loadSuccess.resolutionInfo, false)
    }

    private suspend fun loadAndTrack(waterfallInstancesResult: WaterfallInstancesResult) {
        // Without a losing loader no request is built and no event is sent.
        val losingLoader = waterfallInstancesResult.losingLoader ?: return

        // Uses the controller's shared config for the request id, ad type, waterfall and custom
        // properties. Only the instance list and its adapter configuration come from this result.
        val loadRequest = loaderFactory.buildRequest(
            config.requestId,
            config.adType,
            config.waterfall,
            config.customProperties,
            waterfallInstancesResult.internalInstances,
            waterfallInstancesResult.resolutionInfo?.adapterConfiguration
        )

        // A null adDetails ends the chain quietly, so no CacheHitEvent is handled.
        loadRequest
            .adDetails()
            ?.let { CacheHitEvent(loadRequest, losingLoader, it) }
            ?.run(eventHandler::handle)
    }

    fun onNetworkLoadFailure(loadFailure: LoadFailure) {
        XMediatorLogger.info(Category.waterfall) { networkLoadFailureMessage(loadFailure) }

        // Only on timeouts, and only when the toggle is enabled, the loader's job is cancelled right away.
        val shouldForceDestroyAdapter = when (loadFailure.error) {
            is AdapterLoadError.Timeout,
            is AdapterLoadError.InitTimeout -> XMediatorToggles.isDestroyAdapterLeakFixEnabled
            else -> false
        }
        // For example, a Timeout with the toggle off gives false here, so the job is only dropped
        // from the registry and keeps running.
        removeLoader(loadFailure.resolutionInfo, shouldForceDestroyAdapter)
    }

    fun onNetworkSoftTimeout(loadFailure: LoadFailure) {
        XMediatorLogger.info(Category.waterfall) { softTimeoutMessage(loadFailure) }
        // The loader is intentionally kept until the extra time window ends.
    }

    private fun startExtraTimeMessage(extraTime: Duration) = "Starting extra time: $extraTime"

    private fun softTimeoutMessage(loadFailure: LoadFailure) =
        "Extra time: soft timeout for iid:${loadFailure.resolutionInfo.adapterConfiguration.id} " +
            "name:${loadFailure.resolutionInfo.adapterConfiguration.name}, " +
            "keeping loader until the window ends"

    private fun networkLoadSuccessMessage(adDetails: AdDetails) =
        "Extra time: networkLoadSuccess for iid:${adDetails.adapterConfiguration.id} " +
            "name:${adDetails.adapterConfiguration.id} " +
            "with ecpm: ${adDetails.ecpm}"

    private fun networkLoadFailureMessage(loadFailure: LoadFailure) =
        "Extra time: networkLoadFailure for iid:${loadFailure.resolutionInfo.adapterConfiguration.id} " +
            "name:${loadFailure.resolutionInfo.adapterConfiguration.name}"

    private fun nullTimeMessage() =
        "Extra time is null, won't start extra time"
    private fun noLoadersMessage() =
        "Extra time: no loaders, won't start extra time"

    private fun finishedMessage() =
        "Extra time: no loaders left, finishing"

    private fun waitingMessage(extraTime: Duration) =
        "Extra time: waiting for $extraTime"

    private fun timeoutFinishedMessage() =
        "Extra time: finished for timeout"

    /**
     * Returns false without starting when extraTime is null or no loader jobs are registered.
     * Otherwise it returns true, including when a timer is already running.
     */
    fun startExtraTime(): Boolean {
        val extraTime = config.extraTime
        if (extraTime == null) {
            XMediatorLogger.debug(Category.waterfall) { nullTimeMessage() }
            return false
        }
        if (loaderRegistry.jobs.isEmpty()) {
            XMediatorLogger.debug(Category.waterfall) { noLoadersMessage() }
            return false
        }
        XMediatorLogger.info(Category.waterfall) { startExtraTimeMessage(extraTime) }
        if (timeoutJob == null) {
            timeoutJob = scope.launch {
                XMediatorLogger.debug(Category.waterfall) { waitingMessage(extraTime) }
                delay(extraTime)
                XMediatorLogger.debug(Category.waterfall) { timeoutFinishedMessage() }
                timeoutJob?.cancel()
                timeoutJob = null
                // The jobs are copied and the registry is emptied before any job is cancelled, so
                // cancellation never walks a map that is being changed.
                loaderRegistry.jobs.values.toList().also { loaderRegistry.jobs.clear() }.forEach {
                    it.cancel()
                }
            }
        }
        return true
    }

    // When forceCancellation is true, the loader's job is also cancelled.
    // Once no loaders are left, the timeout job and any remaining jobs are cancelled.
    private fun removeLoader(
        resolutionInfo: WaterfallInstanceResolutionInfo,
        forceCancellation: Boolean
    ) {
        if (forceCancellation) {
            // remove returns null for an id that is not registered, such as a repeated callback,
            // so nothing is cancelled in that case.
            loaderRegistry.jobs.remove(resolutionInfo.adapterConfiguration.id)?.apply {
                cancel()
            }
        } else {
            loaderRegistry.jobs.remove(resolutionInfo.adapterConfiguration.id)
        }

        // Example: with two jobs registered, the first failure leaves one. The next callback
        // empties the registry and cancels the timer, so the window ends before extraTime has
        // elapsed.
        if (loaderRegistry.jobs.isEmpty()) {
            XMediatorLogger.debug(Category.waterfall) { finishedMessage() }
            timeoutJob?.cancel()
            timeoutJob = null
            loaderRegistry.jobs.values.toList().also { loaderRegistry.jobs.clear() }.forEach {
                it.cancel()
            }
        }
    }
}
