/*
 * Loads and shows interstitials for one ad unit, keeping at most one loaded ad. load() starts a
 * single job on a main-thread scope, and that job asks the AdLoader for a wrapper, stores it and
 * calls one of the two callbacks. show() hands over the stored wrapper only if its adapter is
 * ready, attaches the events to it and clears the slot. destroy() cancels the scope, so an
 * unfinished load delivers nothing afterwards.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.app.Activity
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Loads one interstitial at a time for an ad unit through its [AdLoader], and shows it. */
internal class InterstitialManager(
    private val adUnitId: String,
    private val adLoader: AdLoader<InterstitialAdapterWrapperImpl>,
    private val showConfirmationTimeoutMillis: Int,
) {
    private val logger = CXLogger.forAdUnit("InterstitialManager", adUnitId)
    private val scope = ThreadUtils.createMainScope("InterstitialManager")
    private var loadJob: Job? = null
    private var loaded: InterstitialAdapterWrapperImpl? = null

    fun load(onLoaded: (InterstitialAdapterWrapperImpl) -> Unit, onFailed: (CloudXError) -> Unit) {
        // While a load is still running, a second call is only logged, and its callbacks never
        // run.
        if (loadJob?.isActive == true) {
            logger.w("Ad already loading")
            return
        }
        // The callbacks run on the main-thread scope; once the scope is cancelled, a launch here
        // does not run its body.
        loadJob = scope.launch {
            when (val result = adLoader.load()) {
                is CXResult.Success -> {
                    loaded = result.value
                    onLoaded(result.value)
                }
                is CXResult.Failure -> onFailed(result.error)
            }
        }
    }

    val isAdReady: Boolean get() = loaded?.isAdReady == true

    /** Shows the loaded ad once; a shown ad is used up. */
    fun show(activity: Activity, events: InterstitialEvents): Boolean {
        // Returns false and keeps the stored ad when it is missing or not yet ready, so the caller
        // can try again later.
        val ad = loaded?.takeIf { it.isAdReady } ?: return false
        // The slot is cleared before showing, so a second show call returns false until another
        // load finishes.
        loaded = null
        ad.events = events
        ad.show(activity)
        return true
    }

    fun destroy() {
        // Cancelling first stops a load in progress from storing a new ad after the stored one is
        // destroyed.
        scope.cancel()
        loaded?.destroy()
        loaded = null
    }
}
