/*
 * Wraps a banner ad adapter so that its listener callbacks turn into tracking calls and events on
 * a replaying shared flow, and so that the loaded view can be mounted in a container and later
 * torn down. The adapter is built during construction with a listener that stores load extra info,
 * hands the loaded view over on the main scope and emits events. load() starts waiting for the
 * first Load or Error event before it dispatches the adapter's load, then maps that event to a
 * result. attachToAdViewContainer() mounts only after a load has delivered a view, and destroy()
 * runs its teardown at most once.
 */
package io.cloudx.sdk.internal.ads.banner

import android.os.Bundle
import android.view.View
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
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
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Wrapper around a CloudXAdViewAdapter
 */
internal class AdViewAdapterWrapperImpl(
    override val adFormat: CloudXAdFormat,
    override val adUnitId: String,
    override val networkName: String,
    override val networkPlacement: String?,
    override val revenue: Double,
    override val placement: String?,
    private val customData: String?,
    private val adLifecycleTracker: AdLifecycleTracker,
    private val adViewContainer: CXAdViewContainer,
    auctionPayload: String,
    bidPayload: String,
    arbiterAuctionPayload: String? = null,
    arbiterBidPayload: String? = null,
    createBannerAdapter: (CloudXAdViewAdapterListener) -> CloudXAdViewAdapter,
) : AdViewAdapterWrapper {

    /**
     * Computed once at construction from the four payloads; the arbiter payloads may be null.
     */
    override val adValues: Map<String, String> = cloudXAdValues(
        auctionPayload,
        bidPayload,
        arbiterAuctionPayload,
        arbiterBidPayload,
    )

    private val logger = CXLogger.forComponent("AdViewAdapterWrapper")

    private val scope = ThreadUtils.createMainScope("AdViewAdapterWrapper")

    /**
     * The replay buffer of four lets a collector that subscribes late, such as the one in load(),
     * still receive recently emitted events.
     */
    private val _event = MutableSharedFlow<AdViewAdapterWrapperEvent>(replay = 4)
    override val event = _event.asSharedFlow()

    /**
     * Stays null until the adapter first reports an error, and is set only after the Error event
     * has been emitted.
     */
    private val _lastErrorEvent = MutableStateFlow<CloudXError?>(null)
    override val lastErrorEvent = _lastErrorEvent.asStateFlow()

    @Volatile
    private var attachedView: View? = null

    @Volatile
    private var loadExtraInfo: Bundle? = null

    @Volatile
    private var loadedView: View? = null

    /**
     * One-shot flag: destroy() flips it with getAndSet, and attachToAdViewContainer() checks it at
     * several points.
     */
    private val destroyed = AtomicBoolean(false)

    /**
     * Property initializers run in declaration order, so this must stay below scope, _event and
     * the other fields the listener uses, in case the adapter calls back while it is being
     * created.
     */
    private val bannerAdapter = createBannerAdapter(createAdapterListener())

    // Forward CloudXAdViewAdapterListener notifications to CloudX
    private fun createAdapterListener(): CloudXAdViewAdapterListener {
        return object : CloudXAdViewAdapterListener {
            @Volatile
            private var loadDelivered = false

            override fun onAdLoaded(view: View, extraInfo: Bundle?) {
                loadDelivered = true
                // Extra info is stored at once, outside the coroutine, so a click or impression
                // merged through effectiveExtraInfo sees it even before the launched block runs.
                loadExtraInfo = copyExtraInfo(extraInfo)
                // loadedView is only set inside this main-scope coroutine, so if the scope has
                // been cancelled by destroy() the view is never recorded.
                scope.launch {
                    loadedView = view
                    _event.emit(AdViewAdapterWrapperEvent.Load)
                }
            }

            override fun onAdError(error: CloudXError, extraInfo: Bundle?) {
                // The error is tracked immediately; the event and lastErrorEvent are updated later
                // on the main scope.
                adLifecycleTracker.trackError(error)
                scope.launch {
                    _event.emit(AdViewAdapterWrapperEvent.Error(error))
                    _lastErrorEvent.value = error
                }
            }

            override fun onAdDisplayed(extraInfo: Bundle?) {
                scope.launch { _event.emit(AdViewAdapterWrapperEvent.Show) }
            }

            override fun onAdImpression(extraInfo: Bundle?) {
                // An early impression is reported to the tracker as an extra call, and the normal
                // impression is still tracked after it.
                if (!loadDelivered) {
                    adLifecycleTracker.trackImpressionBeforeLoad(placement, customData)
                }
                adLifecycleTracker.trackImpression(placement, customData, effectiveExtraInfo(extraInfo))
                scope.launch { _event.emit(AdViewAdapterWrapperEvent.Impression) }
            }

            override fun onAdHidden(extraInfo: Bundle?) {
                scope.launch { _event.emit(AdViewAdapterWrapperEvent.Hide) }
            }

            override fun onAdClicked(extraInfo: Bundle?) {
                adLifecycleTracker.trackClick(placement, customData, effectiveExtraInfo(extraInfo))
                scope.launch { _event.emit(AdViewAdapterWrapperEvent.Click) }
            }

            override fun onAdExpanded(extraInfo: Bundle?) {
                scope.launch { _event.emit(AdViewAdapterWrapperEvent.Expanded) }
            }

            override fun onAdCollapsed(extraInfo: Bundle?) {
                scope.launch { _event.emit(AdViewAdapterWrapperEvent.Collapsed) }
            }
        }
    }

    private fun effectiveExtraInfo(eventExtraInfo: Bundle?): Bundle? =
        mergeEventExtraInfo(loadExtraInfo, eventExtraInfo)

    /**
     * Mount adapter in view hierarchy:
     * 1. Attaches loaded view inside CXAdViewContainer
     * 2. Notifies ad adapter
     **/
    override fun attachToAdViewContainer() {
        if (destroyed.get()) return
        // Returns silently until a load has delivered a view.
        val loadedView = loadedView ?: return
        // Makes repeated calls no-ops once a view is mounted.
        if (this.attachedView != null) return

        this.attachedView = loadedView

        // Re-check after assignment to close the race with destroy().
        // If destroy() ran in the meantime, roll back and bail.
        if (destroyed.get()) {
            this.attachedView = null
            return
        }

        // Add view to ad container before calling adapter's onAttachedToAdViewContainer to ensure view hierarchy is set up
        adViewContainer.onAdd(loadedView)

        // Re-check: destroy() may have run concurrently between the check
        // above and onAdd(). In that case undo the add.
        if (destroyed.get()) {
            this.attachedView = null
            adViewContainer.onRemove(loadedView)
            return
        }

        try {
            // Adapter failures are only logged, and the view stays in the container.
            bannerAdapter.onAttachedToAdViewContainer()
        } catch (e: Exception) {
            logger.e("onAttachedToAdViewContainer failed", e)
        }
    }

    override fun destroy() {
        // Only the first call proceeds; later calls return at once.
        if (destroyed.getAndSet(true)) {
            return
        }
        // Cancelling first drops pending launched emissions, and a load() still awaiting its event
        // gets a CancellationException from await.
        scope.cancel()
        bannerAdapter.destroy()

        val viewToRemove = attachedView
        attachedView = null
        loadedView = null

        if (viewToRemove != null) {
            // Removal goes through ThreadUtils.runOnMain because destroy() is not bound to one
            // thread.
            ThreadUtils.runOnMain { adViewContainer.onRemove(viewToRemove) }
        }
    }

    override suspend fun load(): CXResult<Unit> {
        // The collector is started before load is dispatched, so a Load or Error emitted quickly
        // is not missed.
        val evtJob = scope.async {
            event.first { it is AdViewAdapterWrapperEvent.Load || it is AdViewAdapterWrapperEvent.Error }
        }

        dispatchAdapterOperation(bannerAdapter.loadThreadRequirement) {
            bannerAdapter.load(AdapterParamsFactory.createLoadParams())
        }

        // An Error event becomes a failure carrying that CloudXError, and a Load event becomes
        // Unit success.
        return when (val event = evtJob.await()) {
            is AdViewAdapterWrapperEvent.Error -> event.error.toFailure()
            else -> Unit.toSuccess()
        }
    }
}
