/*
 * Serves loadables for one placement and relays ad-value updates to an attached listener.
 * attachListener starts a BetterBufferObserver over all caches, but only when the default request
 * already has a loaded result and the toggle is on. detachListener and getPrimaryLoadable stop
 * that observer. getPrimaryLoadable snapshots the non-empty caches, lets the rule selector pick a
 * placement sequence, and wraps its first item in an IAFFullscreenLoadable that is then returned
 * as both primary and secondary loadable. latestRequest, set from that sequence or from onLoaded,
 * overrides the default in currentRequest.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf

import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.AdCache
import com.weldedor.android.xmediator.core.internal.AdLoadable
import com.weldedor.android.xmediator.core.internal.AdPlacement
import com.weldedor.android.xmediator.core.internal.AdRequestValue
import com.weldedor.android.xmediator.core.internal.AdValueObserver
import com.weldedor.android.xmediator.core.internal.BetterBufferObserver
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.EmptyNativeAdapter
import com.weldedor.android.xmediator.core.internal.IafConfig
import com.weldedor.android.xmediator.core.internal.LoadedAdKey
import com.weldedor.android.xmediator.core.internal.RequestValueListener
import com.weldedor.android.xmediator.core.internal.RuleSelector
import com.weldedor.android.xmediator.core.internal.ValueObserverListener
import com.weldedor.android.xmediator.core.internal.ViewabilityConfigService
import com.weldedor.android.xmediator.core.internal.iaf
import kotlinx.coroutines.CoroutineScope

class BetterAdObserver(
    private val placement: AdPlacement,
    private val caches: LinkedHashMap<AdPlacement, AdCache>,
    private val extraCaches: LinkedHashMap<AdPlacement, Any>,
    private val rules: List<IafConfig.RuleConfig>,
    private val scope: CoroutineScope,
    private val defaultRequest: AdRequestValue,
    private val ruleSelector: RuleSelector,
    private val logTag: String,
    private val viewabilityConfig: ViewabilityConfigService,
    private val dispatchers: DispatcherProvider,
) : AdLoadable, AdValueObserver, ValueObserverListener {
    // Handed to every fullscreen loadable built by getPrimaryLoadable()
    var loadListener: Any? = null
    /**
     * Receives forwarded onLoaded calls; while it is null, updates are still recorded but not
     * passed on.
     */
    private var listener: RequestValueListener? = null
    /**
     * Non-null only between a startObserver that built an observer and the next stopObserver.
     */
    private var betterObserver: BetterBufferObserver? = null
    /**
     * Stays null until a sequence is built or an update arrives, so currentRequest falls back to
     * defaultRequest until then.
     */
    private var latestRequest: AdRequestValue? = null
    /**
     * Starts as an empty adapter, so both loadable getters return it until a sequence yields a
     * first item.
     */
    private var loadable: Loadable = EmptyNativeAdapter()

    override fun attachListener(listener: RequestValueListener) {
        this.listener = listener
        startObserver()
    }

    override fun detachListener() {
        listener = null
        stopObserver()
    }

    private fun startObserver() {
        // With no loaded result on the default request nothing is started, and betterObserver
        // stays null.
        val initialResult = defaultRequest.loadedResult()
        initialResult?.let {
            val initialValue = LoadedAdKey(it.value, it.instance.id)
            val sources = caches.values.toList()
            val observer = if (XMediatorToggles.isBetterAdLoadNotificationEnabled) {
                BetterBufferObserver(sources, initialValue)
            } else {
                null
            }
            if (observer != null) {
                betterObserver = observer
                observer.listener = this
                // Replay the ads already held by each cache before subscribing to it
                observer.pendingAds.forEach { cache ->
                    cache.value()?.let { entry -> observer.onAdded(entry) }
                }
                // After the replay, each pending handler gets the observer through onLoaded;
                // stopObserver undoes this with onLost.
                observer.pendingAds.forEach { handler ->
                    handler.onLoaded(observer)
                }
                XMediatorLogger.debug(Category.iaf) { "BetterAdObserver started" }
            }
        }
    }

    private fun stopObserver() {
        betterObserver?.let { observer ->
            observer.pendingAds.forEach { handler ->
                handler.onLost(observer)
            }
            // Unhooks this object from the observer before the reference is dropped.
            observer.listener = null
        }
        betterObserver = null
        XMediatorLogger.debug(Category.iaf) { "BetterAdObserver stopped" }
    }

    override fun currentRequest(): AdRequestValue = latestRequest ?: defaultRequest

    override fun getPrimaryLoadable(): Loadable {
        // The running observer is stopped and is not restarted here; only attachListener starts a
        // new one.
        stopObserver()
        // For example {Interstitial: [a], Rewarded: []} becomes {Interstitial: [a]}, so with
        // placement Rewarded the initialKey below is null.
        val state = caches.mapValues { it.value.getAll() }.filter { it.value.isNotEmpty() }
        val initialKey = state[placement]?.firstOrNull()?.let { LoadedAdKey(it.loadedResult.value, it.loadedResult.instance.id) }
        // With a selected rule the sequence follows the rule's placements, and fillOnShow is true
        // only for Rewarded; without a rule a single-placement sequence with no rule and
        // fillOnShow false is used.
        val (sequence, fillOnShow) = ruleSelector.select(rules, initialKey, state)
            ?.let { IafSequence(it.adPlacements, it, caches, extraCaches, scope, logTag) to (placement == AdPlacement.Rewarded) }
            ?: (IafSequence(adPlacements = listOf(placement), rule = null, caches, extraCaches, scope, logTag) to false)

        // If the sequence has no first item, nothing is rebuilt and the previous loadable, or the
        // empty adapter, is returned.
        sequence.firstItem().getValue()?.let {
            val fullscreenLoadable = IAFFullscreenLoadable(
                start = it,
                sequence = sequence,
                scope = scope,
                extraCaches = extraCaches,
                fillOnShow = fillOnShow,
                viewabilityConfig = viewabilityConfig,
                defaultRequest = IafAdRequest(placement),
                dispatchers = dispatchers
            )
            // Copied at build time, so reassigning loadListener later does not reach this
            // loadable.
            fullscreenLoadable.loadListener = loadListener
            // Makes currentRequest report the first item's request.
            latestRequest = it.request
            loadable = fullscreenLoadable
        }

        return loadable
    }

    override fun getSecondaryLoadable(): Loadable = loadable

    override fun onLoaded(value: AdRequestValue) {
        XMediatorLogger.info(Category.iaf) { describeUpdate(value) }
        // Stored even with no listener attached, so currentRequest reflects it.
        latestRequest = value
        listener?.onLoaded(value)
    }

    /**
     * Formats the keys of the stored and new requests; either side shows null when that request
     * has no loaded result.
     */
    private fun describeUpdate(newValue: AdRequestValue): String =
        "Update value ${latestRequest?.loadedResult()?.let { LoadedAdKey(it.value, it.instance.id) }} to ${newValue.loadedResult()?.let { LoadedAdKey(it.value, it.instance.id) }}"
}
