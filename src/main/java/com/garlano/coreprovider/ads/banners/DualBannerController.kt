/*
 * Shows one banner in a host container, trying a CloudX banner once when useCloudx is set, and
 * otherwise, or when CloudX fails, loading only the first placement from the factory's cached
 * banners. attach stores the activity and container, starts a load through loadPrimaryOrFallback
 * and posts a show step to the main thread. The load callbacks post that show step again when a
 * banner arrives. The show step picks the CloudX banner while secondaryReady is set and the
 * waterfall banner otherwise. The lifecycle methods and the CloudX callback's state changes lock
 * on the controller.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.listeners.AdListener2
import com.garlano.coreprovider.consent.AdsConsent
import timber.log.Timber

class DualBannerController(
    private val mrec: Boolean,
    private val waterfallName: String,
    private val useCloudx: Boolean,
    private val factory: BannerFactory,
    private val dynamicParameters: BannerConfig,
    private val adsConsent: AdsConsent,
    private val listener: AdListener2,
) : BannerController {

    /**
     * Passed with every event forwarded to listener: BANNER_MREC when mrec is set, BANNER
     * otherwise.
     */
    private val adFormat = if (mrec) AdType2.BANNER_MREC else AdType2.BANNER

    private var activity: Activity? = null
    private var container: ViewGroup? = null
    /**
     * Set by attach and cleared by every other lifecycle call. A show step that runs after onStop
     * or onDestroy sees false and leaves the container alone.
     */
    private var started = false

    /**
     * Set once any load starts and cleared only by onDestroy, or by onStop after a CloudX banner
     * was ready. While it is set, a repeated attach skips loading and only reshows the banner
     * already held.
     */
    private var loading = false

    // Banner from the first placement of the waterfall
    private var currentBanner: BannerAdProvider? = null
    /**
     * Blocks a second waterfall request. The waterfall failure callback leaves it set, so a failed
     * waterfall banner is not requested again until onDestroy clears it.
     */
    private var primaryLoading = false

    // CloudX
    private var cloudxBanner: BannerAdProvider? = null
    /**
     * Only ever set to true, so CloudX is attempted at most once for the life of the controller.
     */
    private var cloudxRequested = false

    // Whether the CloudX banner has loaded and is shown instead of the waterfall banner
    private var secondaryReady = false

    /**
     * Show steps run on the main thread whatever thread attach or a load callback ran on. onStop
     * and onDestroy drop the pending posts.
     */
    private val handler = Handler(Looper.getMainLooper())

    @Synchronized
    override fun attach(activity: Activity, container: ViewGroup?) {
        this.activity = activity
        this.container = container
        started = true
        loadPrimaryOrFallback(activity)
        // Posted right away so that a banner still held from before an earlier onStop is put into
        // the new container. If nothing has loaded yet the post does nothing, and the load
        // callback posts again.
        postShow()
    }

    @Synchronized
    override fun onCreate() {
        // Only clears started; the next attach sets it again.
        started = false
    }

    @Synchronized
    override fun onDestroy() {
        started = false
        loading = false
        primaryLoading = false
        handler.removeCallbacksAndMessages(null)
        cloudxBanner?.destroy()
        cloudxBanner = null
        currentBanner?.destroy()
        currentBanner = null
        // Runs before container is cleared, because hideContainer reads that field.
        hideContainer()
        container = null
        activity = null
    }

    @Synchronized
    override fun onStop() {
        started = false
        handler.removeCallbacksAndMessages(null)
        // A loaded CloudX banner is dropped and not requested again
        if (secondaryReady) {
            cloudxRequested = true
            cloudxBanner?.destroy()
            cloudxBanner = null
            secondaryReady = false
            // Clearing loading lets the next attach pass the guard in loadPrimaryOrFallback and,
            // with CloudX now marked as requested, go on to loadSecondary. currentBanner is kept
            // across the stop.
            loading = false
        }
        hideContainer()
        container = null
        activity = null
    }

    // ------------------------------------------------------------------------
    // Load logic
    // ------------------------------------------------------------------------

    private fun loadPrimaryOrFallback(activity: Activity) {
        // Allows one load at a time: returns while a CloudX or waterfall load has started and has
        // not been reset.
        if (loading) return

        if (useCloudx && !cloudxRequested) {
            loadCloudx(activity)
            return
        }
        if (secondaryReady) return
        loadSecondary(activity)
    }

    // Falls back to the waterfall banner if CloudX cannot be created or throws on load
    private fun loadCloudx(activity: Activity) {
        // Marked before creation so that neither a creation failure nor a load exception leads to
        // a second CloudX attempt.
        cloudxRequested = true
        val wrapper = try {
            factory.createBanner("cloudx", dynamicParameters)
        } catch (t: Throwable) {
            Timber.d("$waterfallName: CloudX init failed: ${t.message}")
            loadSecondary(activity)
            return
        }

        cloudxBanner = wrapper
        loading = true
        Timber.d("$waterfallName: Loading CloudX banner")

        try {
            // The CloudX callback forwards events to listener and falls back to the waterfall
            // banner on failure.
            wrapper.load(activity, !adsConsent.isPersonalized, null, createPrimaryCallback())
        } catch (t: Throwable) {
            Timber.d("$waterfallName: CloudX threw on load: ${t.message}")
            // loading stays true here; loadSecondary sets it again in any case.
            cloudxBanner = null
            wrapper.destroy()
            loadSecondary(activity)
        }
    }

    // Uses the first available banner from cached configuration
    private fun loadSecondary(activity: Activity) {
        if (primaryLoading) return

        // Set before the empty check. With no cached placements, loading stays true and later
        // attach calls stop at the loading guard until onStop or onDestroy clears it.
        loading = true
        val placement = factory.cachedBanners.firstOrNull()
        if (placement == null) {
            Timber.d("$waterfallName: No banners in cached configuration")
            return
        }
        if (factory.cachedBanners.size > 1) {
            Timber.d("$waterfallName: Waterfall has ${factory.cachedBanners.size} entries — only first is used")
        }

        val wrapper = try {
            factory.createBanner(placement, dynamicParameters)
        } catch (t: Throwable) {
            Timber.d("$waterfallName: Primary init failed: ${t.message}")
            return
        }

        currentBanner = wrapper
        primaryLoading = true
        Timber.d("$waterfallName: Loading primary banner")

        try {
            wrapper.load(activity, !adsConsent.isPersonalized, null, createSecondaryCallback())
        } catch (t: Throwable) {
            Timber.d("$waterfallName: Primary threw on load: ${t.message}")
            // Only primaryLoading is reset; loading stays true, so a retry needs a lifecycle call
            // that clears loading as well.
            primaryLoading = false
        }
    }

    // ------------------------------------------------------------------------
    // Container management
    // ------------------------------------------------------------------------

    private fun hideContainer() {
        val c = container ?: return
        c.removeAllViews()
        c.visibility = View.GONE
    }

    private fun postShow() {
        handler.post {
            if (!started) return@post
            val c = container ?: return@post

            // Example: CloudX loads after the waterfall banner, so secondaryReady is true and the
            // CloudX view replaces the waterfall view. After a CloudX failure, currentBanner is
            // shown instead.
            val wrapper = if (secondaryReady) cloudxBanner else currentBanner
            wrapper ?: return@post
            val banner = wrapper.getBanner() ?: return@post

            (banner.parent as? ViewGroup)?.removeView(banner)
            c.removeAllViews()
            c.addView(banner, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            c.visibility = View.VISIBLE
        }
    }

    // ------------------------------------------------------------------------
    // Callback factories
    // ------------------------------------------------------------------------

    private fun createPrimaryCallback(): BannerListener2 = object : BannerListener2 {
        override fun onAdLoaded() {
            // Set under the lock before posting, so the show step picks the CloudX banner.
            synchronized(this@DualBannerController) { secondaryReady = true }
            Timber.d("$waterfallName: CloudX banner loaded")
            listener.onAdLoaded(adFormat)
            postShow()
        }

        override fun onAdEvent(type: AdEvent2, metadata: AdRequestLoadMetadata) {
            listener.onAdEvent(type, adFormat, metadata)
        }

        override fun onPaidEvent(value: AdValue2) {
            listener.onPaidEvent(adFormat, value)
        }

        override fun onAdFailedToLoad(cause: AdFailureReason, isFirst: Boolean) {
            Timber.d("$waterfallName: CloudX failed: $cause")
            val s: Activity?
            synchronized(this@DualBannerController) {
                secondaryReady = false
                cloudxBanner?.destroy()
                cloudxBanner = null
                hideContainer()
                // activity is read under the lock and the fallback runs outside it. After onStop
                // or onDestroy, activity is null and no waterfall load starts.
                s = activity
            }
            s?.let { loadSecondary(it) }
        }

        override fun onAdClicked() = listener.onAdClicked()

        override fun onAdImpression() {
            Timber.d("$waterfallName: Impression recorded")
            listener.onAdImpression(adFormat)
        }
    }

    private fun createSecondaryCallback(): BannerListener2 = object : BannerListener2 {
        override fun onAdLoaded() {
            listener.onAdLoaded(adFormat)
            postShow()
        }

        override fun onAdEvent(type: AdEvent2, metadata: AdRequestLoadMetadata) {
            listener.onAdEvent(type, adFormat, metadata)
        }

        override fun onPaidEvent(value: AdValue2) {
            listener.onPaidEvent(adFormat, value)
        }

        override fun onAdFailedToLoad(cause: AdFailureReason, isFirst: Boolean) {
            // Only logged: there is no retry, and primaryLoading stays set.
            Timber.d("$waterfallName: Primary failed: $cause")
        }

        override fun onAdClicked() = listener.onAdClicked()

        override fun onAdImpression() {
            listener.onAdImpression(adFormat)
        }
    }
}
