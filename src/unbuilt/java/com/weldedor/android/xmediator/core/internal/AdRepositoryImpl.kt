/*
 * Serves ads for one format by waiting on a shared cache rather than loading directly. getAd
 * registers a one-shot cache observer, starts a fill for the request's placement on a background
 * scope, and stays suspended until the observer sees an item added, builds a format-specific
 * promise and resumes the caller with it. saveAd passes configuration to the filler service, and
 * onClose tells it a placement was closed. Fullscreen promises also carry a callback that marks
 * the cache hit consumed and then runs onClose for that placement.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdRepositoryImpl(
    dispatcherProvider: DispatcherProvider,
    private val cache: AdCache,
    private val adStorage: AdRepositoryFillerService,
    private val requestContext: PromiseFactory,
    adFormat: AdFormat3
): AdRepository3 {

    private val logTag = "$adFormat(adRepository)"
    private val logMessage: (String) -> String = { s -> "#onClose $s" }
    /**
     * SupervisorJob keeps one failed fill or close job from cancelling the scope's other jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcherProvider.ioDispatcher)

    override suspend fun saveAd(adConfiguration: AdConfiguration) {
        adStorage.configure(adConfiguration)
    }

    override suspend fun getAd(request: AdRequest2): Either<AdError2, AdPromise> = withContext(Dispatchers.Default) {
        wrapCallback { continuation ->
            AdLogUtils.logDebug(logTag) { "getAd: $request" }
            // The observer is registered before the fill is launched, so an item the fill adds can
            // reach it.
            cache.addObserver(
                AdRepositoryCacheObserver(
                    cache = cache,
                    requestContext = requestContext,
                    onLoaded = { cacheHitEvent -> handleCacheHit(cacheHitEvent) },
                    onResult = { promise -> continuation.resume(success(promise)) }
                )
            )
            // The fill runs in the repository's own scope, not the caller's, so cancelling the
            // caller does not stop it.
            scope.launch {
                adStorage.fill(request.placementId)
            }
        }
    }

    override suspend fun onClose(placementId: String) {
        AdLogUtils.logDebug(logTag) { logMessage(placementId) }
        adStorage.onClose(placementId)
    }

    /**
     * Called from a non-suspending callback, so it launches onto the scope to run markConsumed and
     * then the suspending onClose.
     */
    private fun handleCacheHit(cacheHitEvent: CacheHitEvent) {
        scope.launch {
            cacheHitEvent.markConsumed()
            onClose(cacheHitEvent.info.placementId)
        }
    }

    inner class AdRepositoryCacheObserver(
        private val cache: AdCache,
        private val requestContext: PromiseFactory,
        private val onLoaded: (CacheHitEvent) -> Unit,
        private val onResult: (AdPromise) -> Unit,
    ) : AdCacheObserver {

        override fun onAdded(info: CacheItemInfo) {
            AdLogUtils.logDebug("") { "onAdded: cache hit with $info" }
            // Removing itself on the first add means each getAd resolves once; later additions do
            // not call onResult again.
            cache.removeObserver(this)
            val promiseCache = requestContext.cache
            // Each branch builds its promise from a snapshot of the promise cache taken now plus
            // the added item's info; only Fullscreen receives onLoaded.
            val adPromise = when (requestContext.target) {
                is AdFormat3.Banner -> AdPromise.Banner(
                    cache = promiseCache,
                    promise = requestContext.createPromise(promiseCache.snapshot(), info).promise
                )

                is AdFormat3.Fullscreen -> AdPromise.Fullscreen(
                    cache = promiseCache,
                    promise = requestContext.createPromise(promiseCache.snapshot(), info).promise,
                    onLoaded = onLoaded
                )

                is AdFormat3.Native -> AdPromise.Native(
                    cache = promiseCache,
                    promise = requestContext.createPromise(promiseCache.snapshot(), info).promise
                )
            }
            onResult(adPromise)

        }

        /**
         * Gives a fixed name when the observer appears in log output.
         */
        override fun toString(): String {
            return "AdRepositoryCacheObserver"
        }
    }
}
