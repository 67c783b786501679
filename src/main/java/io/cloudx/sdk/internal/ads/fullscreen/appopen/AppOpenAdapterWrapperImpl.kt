/*
 * Wraps a network app-open adapter and turns its callbacks into wrapper events on a shared flow.
 * The same callbacks also record click, impression and error tracking, and keep the last error and
 * the load's extra info. load() subscribes to that flow before asking the adapter to load, then
 * suspends until the first Load or Error event. show() stores placement and custom data, which
 * later click and impression tracking reads. destroy() cancels the wrapper's coroutine scope and
 * destroys the adapter.
 */
package io.cloudx.sdk.internal.ads.fullscreen.appopen

import android.app.Activity
import android.os.Bundle
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterListener
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.adapter.AdapterParamsFactory
import io.cloudx.sdk.internal.ads.AdLifecycleTracker
import io.cloudx.sdk.internal.ads.copyExtraInfo
import io.cloudx.sdk.internal.ads.dispatchAdapterOperation
import io.cloudx.sdk.internal.ads.mergeEventExtraInfo
import io.cloudx.sdk.internal.cloudXAdValues
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

internal class AppOpenAdapterWrapperImpl(
    override val adUnitId: String,
    override val networkName: String,
    override val networkPlacement: String?,
    override val revenue: Double,
    private val adLifecycleTracker: AdLifecycleTracker,
    auctionPayload: String,
    bidPayload: String,
    arbiterAuctionPayload: String? = null,
    arbiterBidPayload: String? = null,
    createAppOpenAdapter: (listener: CloudXAppOpenAdapterListener) -> CloudXAppOpenAdapter,
) : AppOpenAdapterWrapper {

    /**
     * Set only by show(), so clicks or impressions reported before any show are tracked with a
     * null placement.
     */
    override var placement: String? = null
        private set

    override val adFormat = CloudXAdFormat.APP_OPEN

    /**
     * Set only by show() and passed to click and impression tracking, like placement.
     */
    private var customData: String? = null
    @Volatile private var loadExtraInfo: Bundle? = null

    override val adValues = cloudXAdValues(
        auctionPayload = auctionPayload,
        bidPayload = bidPayload,
        arbiterAuctionPayload = arbiterAuctionPayload,
        arbiterBidPayload = arbiterBidPayload,
    )

    private val scope = ThreadUtils.createMainScope("AppOpenAdapterWrapper")
    private val logger = CXLogger.forAdUnit("AppOpenAdapterWrapper", adUnitId)

    /**
     * With a buffer of 64, tryEmit never suspends and succeeds until 64 events wait on a slow
     * subscriber; with no subscriber at all, events are dropped.
     */
    private val _event = MutableSharedFlow<AppOpenAdapterWrapperEvent>(extraBufferCapacity = 64)
    /**
     * Null until the first adapter error, then holds the most recent one until another error
     * replaces it.
     */
    private val _lastErrorEvent = MutableStateFlow<CloudXError?>(null)

    override val event: SharedFlow<AppOpenAdapterWrapperEvent> = _event
    override val lastErrorEvent: StateFlow<CloudXError?> = _lastErrorEvent

    /**
     * Declared after the flows and scope, so a callback fired while the adapter is being created
     * finds them initialised.
     */
    private val appOpenAdapter: CloudXAppOpenAdapter = createAppOpenAdapter(createAdapterListener())

    private fun createAdapterListener() = object : CloudXAppOpenAdapterListener {
        override fun onAdClicked(extraInfo: Bundle?) {
            adLifecycleTracker.trackClick(placement, customData, extraInfo.effectiveExtraInfo())
            emitEvent(AppOpenAdapterWrapperEvent.Click)
        }

        override fun onAdDisplayed(extraInfo: Bundle?) {
            emitEvent(AppOpenAdapterWrapperEvent.Show)
        }

        override fun onAdError(error: CloudXError, extraInfo: Bundle?) {
            adLifecycleTracker.trackError(error)
            emitEvent(AppOpenAdapterWrapperEvent.Error(error))
            _lastErrorEvent.value = error
        }

        override fun onAdHidden(extraInfo: Bundle?) {
            emitEvent(AppOpenAdapterWrapperEvent.Hide)
        }

        override fun onAdImpression(extraInfo: Bundle?) {
            adLifecycleTracker.trackImpression(placement, customData, extraInfo.effectiveExtraInfo())
            emitEvent(AppOpenAdapterWrapperEvent.Impression)
        }

        override fun onAdLoaded(extraInfo: Bundle?) {
            // Stored before Load is emitted, so a caller resuming from load() already gets this
            // info merged into later click and impression tracking.
            loadExtraInfo = copyExtraInfo(extraInfo)
            emitEvent(AppOpenAdapterWrapperEvent.Load)
        }
    }

    /**
     * The receiver is the callback's own bundle and may be null; mergeEventExtraInfo combines it
     * with the stored load info.
     */
    private fun Bundle?.effectiveExtraInfo(): Bundle? {
        return mergeEventExtraInfo(loadExtraInfo = loadExtraInfo, eventExtraInfo = this)
    }

    /**
     * tryEmit fails only when the buffer is full, and the event is then lost apart from this log
     * line.
     */
    private fun emitEvent(event: AppOpenAdapterWrapperEvent) {
        if (!_event.tryEmit(event)) {
            logger.e("Failed to emit event: $event")
        }
    }

    override val isAdReady: Boolean
        get() = appOpenAdapter.isAdReady()

    /**
     * Error becomes a failure result and Load a success; the call keeps waiting while neither
     * event arrives.
     */
    override suspend fun load(): CXResult<Unit> {
        // Subscribe before loading so a synchronous Load/Error callback is not missed.
        val evtJob: Deferred<AppOpenAdapterWrapperEvent> =
            scope.async(start = CoroutineStart.UNDISPATCHED) {
                event.first { it is AppOpenAdapterWrapperEvent.Load || it is AppOpenAdapterWrapperEvent.Error }
            }

        val loadParams = AdapterParamsFactory.createLoadParams()
        // Runs load on whatever thread the adapter's loadThreadRequirement asks for.
        dispatchAdapterOperation(appOpenAdapter.loadThreadRequirement) {
            appOpenAdapter.load(loadParams)
        }

        val evt = evtJob.await()
        return if (evt is AppOpenAdapterWrapperEvent.Error) {
            evt.error.toFailure()
        } else {
            Unit.toSuccess()
        }
    }

    /**
     * Placement and custom data are stored before the show is dispatched, so callbacks during the
     * show track them.
     */
    override suspend fun show(activity: Activity, placement: String?, customData: String?) {
        this.placement = placement
        this.customData = customData
        dispatchAdapterOperation(appOpenAdapter.showThreadRequirement) {
            appOpenAdapter.show(AdapterParamsFactory.createShowParams(activity))
        }
    }

    /**
     * Cancelling the scope also cancels a pending load collector, so a load() still awaiting it
     * ends with a CancellationException.
     */
    override fun destroy() {
        scope.cancel()
        appOpenAdapter.destroy()
    }
}
