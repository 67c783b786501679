/*
 * Serves a cached ad request to a caller and, while a listener is attached, watches the ad cache
 * through a BetterAdObserver2 seeded with the current ecpm and instance id. That observer calls
 * back onLoaded, which replaces the held AdRequest and forwards it to the listener; detach and
 * getPrimaryLoadable both unregister it. getPrimaryLoadable then takes the next usable cache
 * entry, destroying fullscreen ads that are no longer ready, and adopts its loadable and request
 * info for getSecondaryLoadable and getSnapshot.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class BetterAdObserver(
    private val waterfall: AdCache,
    private var value: AdRequest,
    private val onUnavailable: ((CacheEntry) -> Unit)?
) : AdPromise, EcpmEstimator, AdListener {

    private var observer: BetterAdObserver2? = null
    private var listener: AdLoadedListener? = null
    /**
     * Starts as NoLoadable and changes only when getPrimaryLoadable finds a usable cache entry, so
     * before that both loadable getters return the placeholder.
     */
    private var loadable: Loadable = NoLoadable()

    override fun setListener(listener: AdLoadedListener) {
        this.listener = listener
        startObserving()
    }

    override fun getSnapshot(): AdRequest {
        return value
    }

    override fun detach() {
        listener = null
        stopObserving()
    }

    override fun getSecondaryLoadable(): Loadable {
        return loadable
    }

    override fun getPrimaryLoadable(): Loadable {
        // Stops observing first so no later onLoaded swaps the request while an ad is handed out;
        // if the cache yields nothing, the previous loadable is returned and value is kept.
        stopObserving()

        val next = findNextAd()
        next?.let {
            loadable = it.loadable
            it.markAccessed()
            value = it.info
        }
        XMediatorLogger.debug(Category.adPromise) { CACHE_MESSAGE }
        return loadable
    }

    private fun findNextAd() = waterfall.getSnapshot()?.findNextUsable()

    // Fullscreen ads that are no longer ready are destroyed and the next cached one is tried
    private fun CacheEntry.findNextUsable(): CacheEntry? {
        // Reads the cache snapshot again after each discard rather than following a link, so the
        // loop advances only once the destroyed entry is no longer what getSnapshot returns.
        var current: CacheEntry? = this
        while (current != null) {
            current.markAccessed()
            if (current.isUsable()) {
                return current
            }

            onUnavailable?.invoke(current)
            val adType = current.info.adType
            XMediatorLogger.warning(Category.adPromise) { describeUnavailable(adType, current) }
            current.loadable.destroy()

            current = waterfall.getSnapshot()
        }
        return null
    }

    private fun CacheEntry.isUsable(): Boolean {
        return when (info.adType) {
            // Interstitial, rewarded and app-open entries count only if their loadable is a
            // Showable reporting isReady; banners and natives are always taken.
            AdType.INTERSTITIAL,
            AdType.REWARDED,
            AdType.APP_OPEN -> loadable is Showable && loadable.isReady

            AdType.BANNER,
            AdType.NATIVE -> true
        }
    }

    private fun startObserving() {
        value.currentDetails()?.let { details ->
            val current = InstanceValue(details.ecpm, details.instance.id)
            val created = if (!XMediatorToggles.isBetterAdLoadNotificationEnabled) {
                null
            } else {
                BetterAdObserver2(
                    storages = listOf(waterfall),
                    initialValue = current
                )
            }
            created?.let { actual ->
                observer = actual
                actual.listener = this
                // The listener is set before seeding, and each handler's current best cached entry
                // is fed to the new observer before it registers for later additions, so entries
                // already cached are not missed.
                actual.handlers.forEach { handler ->
                    handler.peekBest()?.let { cached -> actual.onAdded(cached) }
                }
                actual.handlers.forEach { handler -> handler.addObserver(actual) }
                XMediatorLogger.debug(Category.adPromise) { STARTED_MESSAGE }
            }
        }
    }

    private fun stopObserving() {
        val current = observer
        current?.let {
            current.handlers.forEach { handler -> handler.removeObserver(current) }
            current.listener = null
        }

        observer = null
        XMediatorLogger.debug(Category.adPromise) { STOPPED_MESSAGE }
    }

    override fun onLoaded(value: AdRequest) {
        // Logged before the assignment so the message shows the old value next to the new one.
        XMediatorLogger.info(Category.adPromise) { describeUpdate(this, value) }
        this.value = value
        listener?.onLoaded(value)
    }

    companion object {
        private const val CACHE_MESSAGE = "AdPromiseFullscreen calling cacheService"
        private const val STARTED_MESSAGE = "BetterAdObserver started"
        private const val STOPPED_MESSAGE = "BetterAdObserver stopped"

        private fun describeUpdate(betterAdObserver: BetterAdObserver, value: AdRequest) =
            "Update value ${betterAdObserver.value.currentDetails()?.let { InstanceValue(it.ecpm, it.instance.id) }} to ${value.currentDetails()?.let { InstanceValue(it.ecpm, it.instance.id) }}"

        private fun describeUnavailable(adType: AdType, value: CacheEntry?) = " $adType - no longer available $value"
    }
}
