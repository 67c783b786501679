/*
 * Loads banners by walking an ordered list of placements copied from the factory's cached banners,
 * trying each in turn until one loads, then showing it in the host container. Each failure
 * advances index. Wrapping back to zero counts one failed pass, hides the container and posts a
 * restart 20 seconds later. A refresh handler reloads from the first placement every
 * refreshIntervalMillis, and a main-thread timeout handler runs the retry after a failed pass.
 * After three failed passes, loads wait until five minutes have passed since the last request.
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
import java.util.concurrent.TimeUnit

class WaterfallBannerController(
    private val mrec: Boolean,
    private val waterfallName: String,
    private val factory: BannerFactory,
    private val dynamicParameters: BannerConfig,
    private val adsConsent: AdsConsent,
    private val listener: AdListener2,
) : BannerController {

    private val adFormat = if (mrec) AdType2.BANNER_MREC else AdType2.BANNER

    private var activity: Activity? = null
    private var container: ViewGroup? = null
    /**
     * Cleared by onCreate, onStop and onDestroy. While it is false, requestBanner, showBanner and
     * canContinue refuse to proceed.
     */
    private var active = false

    /**
     * Refilled from factory.cachedBanners by resetWaterfall on attach, on each refresh and before
     * each timed retry; index points into it.
     */
    private var waterfall: MutableList<String> = mutableListOf()
    private var index: Int = 0

    private var currentBanner: BannerAdProvider? = null
    /**
     * Counts full passes in which every placement failed. Reset by a loaded banner, by onDestroy
     * and by the five-minute gate in loadBanner, but not by onStop.
     */
    private var failureCount: Int = 0
    /**
     * Time of the latest load call; the five-minute gate in loadBanner measures from it.
     */
    private var requestTime: Long = 0

    /**
     * Bound to the looper of the constructing thread. The controller must be built on a thread
     * that has a looper, or the non-null assertion throws.
     */
    private val refreshHandler = Handler(Looper.myLooper()!!)
    private val timeoutHandler = Handler(Looper.getMainLooper())

    companion object {
        private const val CONSECUTIVE_FAILURES_BEFORE_REFRESH = 3
        private const val TIME_BETWEEN_REFRESH_AFTER_FAILING = 5L // minutes
    }

    @Synchronized
    override fun attach(activity: Activity, container: ViewGroup?) {
        this.activity = activity
        this.container = container
        active = true
        // Each attach restarts from the first placement with a fresh copy of the cached list.
        resetWaterfall()
        loadBanner()
    }

    @Synchronized
    override fun onCreate() {
        active = false
    }

    @Synchronized
    override fun onDestroy() {
        active = false
        cancelCallbacks()
        destroyCurrentBanner()

        index = 0
        failureCount = 0

        container?.removeAllViews()
        container?.visibility = View.GONE
        container = null
    }

    @Synchronized
    override fun onStop() {
        active = false
        cancelCallbacks()
        // Unlike onDestroy, onStop keeps failureCount and leaves the container visible, so a later
        // attach still respects the failure gate.
        index = 0
        destroyCurrentBanner()
    }

    private fun onBannerReady() {
        failureCount = 0
        showBanner()

        // index returns to 0 only when the banner supplies a view. A null view goes through
        // onLoadFailed in showBanner and advances index instead.
        currentBanner?.getBanner()?.let {
            index = 0
        }
    }

    private fun hideContainerSafely() {
        val c = container ?: return

        // Off the main thread, the change is posted to the view so that it runs on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            c.visibility = View.GONE
            return
        }

        c.post {
            c.visibility = View.GONE
        }
    }

    private fun loadBanner() {
        // Pending refresh and timeout posts are dropped first, so afterwards only the refresh this
        // call schedules is pending.
        cancelCallbacks()

        if (!canContinue()) return

        // Example: after three failed passes, with the last request four minutes ago, minutesDiff
        // is 4, and the call returns without loading or scheduling anything. toMinutes truncates,
        // so 4 min 59 s still counts as 4; at 5 or more, the count resets and loading resumes.
        if (failureCount >= CONSECUTIVE_FAILURES_BEFORE_REFRESH) {
            val minutesDiff = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - requestTime)

            if (minutesDiff >= TIME_BETWEEN_REFRESH_AFTER_FAILING) {
                failureCount = 0
            } else {
                Timber.d("$waterfallName: Trying to refresh afters $CONSECUTIVE_FAILURES_BEFORE_REFRESH, retrying in 5 minutes")
                return
            }
        }

        destroyCurrentBanner()
        requestBanner()
        scheduleRefresh()
    }

    @Synchronized
    private fun requestBanner() {
        val mainActivity = activity
        val c = container

        // Returns when stopped, detached or given an empty list, clearing the timers and index.
        if (mainActivity == null || waterfall.isEmpty() || c == null || !active) {
            cancelCallbacks()
            index = 0
            return
        }

        destroyCurrentBanner()

        try {
            // The outer catch handles only an IllegalArgumentException from createBanner. Any
            // Exception from load is handled by the inner catch; both count as a failed placement.
            val banner = factory.createBanner(waterfall[index], dynamicParameters).also { currentBanner = it }

            try {
                requestTime = System.currentTimeMillis()
                banner.load(mainActivity, !adsConsent.isPersonalized, null, createListener())
            } catch (exception: Exception) {
                Timber.d("$waterfallName: ${exception.message}")
                onLoadFailed(AdFailureReason.EXCEPTION_BEFORE_REQUEST, false)
            }
        } catch (e: IllegalArgumentException) {
            Timber.d("$waterfallName: ${e.message}")
            onLoadFailed(AdFailureReason.EXCEPTION_BEFORE_REQUEST, false)
        }
    }

    private fun scheduleRefresh() {
        refreshHandler.removeCallbacksAndMessages(null)
        refreshHandler.postDelayed(object : Runnable {
            override fun run() {
                Timber.d("$waterfallName: Trying to refresh after ${dynamicParameters.refreshIntervalMillis}ms")
                // Each refresh restarts from the first placement, even while a banner is showing.
                resetWaterfall()
                loadBanner()
                refreshHandler.postDelayed(this, dynamicParameters.refreshIntervalMillis)
            }
        }, dynamicParameters.refreshIntervalMillis)
    }

    private fun scheduleTimeout() {
        // Once failureCount reaches three, no retry is posted. The next load then waits on the
        // five-minute gate in loadBanner.
        if (failureCount >= CONSECUTIVE_FAILURES_BEFORE_REFRESH) return

        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed({
            resetWaterfall()
            loadBanner()
        }, 20000L)
    }

    private fun cancelCallbacks() {
        timeoutHandler.removeCallbacksAndMessages(null)
        refreshHandler.removeCallbacksAndMessages(null)
    }

    private fun destroyCurrentBanner() {
        currentBanner?.destroy()
        currentBanner = null
    }

    private fun resetWaterfall() {
        index = 0
        waterfall.clear()
        waterfall.addAll(factory.cachedBanners)
    }

    private fun showBanner() {
        val mainActivity = activity
        val c = container

        if (mainActivity == null || waterfall.isEmpty() || c == null || !active) {
            cancelCallbacks()
            index = 0
            return
        }

        val wrapper = currentBanner ?: return
        val banner = wrapper.getBanner()
        if (banner == null) {
            onLoadFailed(AdFailureReason.NULL_VIEW, false)
            return
        }

        Timber.d("$waterfallName: Presenting banner ${wrapper.placementId}")

        val bannerParent = banner.parent as? ViewGroup
        bannerParent?.removeView(banner)

        // The container is read again when the post runs, it may have been detached meanwhile
        Handler(Looper.getMainLooper()).post {
            val target = container ?: return@post
            target.removeAllViews()
            target.addView(banner, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            target.visibility = View.VISIBLE
        }
    }

    private fun onLoadFailed(reason: AdFailureReason, isFirst: Boolean) {
        val waterfallSnapshot = waterfall
        val safeIndex = index
        // getOrNull keeps the log line from throwing when index is out of range.
        val failedPlacement = waterfallSnapshot.getOrNull(safeIndex) ?: "INVALID"

        Timber.d("$waterfallName: Failure info $failedPlacement, error reason $reason")

        // Example: with three placements, a failure at index 1 moves to 2 and loads it. A failure
        // at index 2 gives (3).mod(3) = 0, which ends the pass.
        index = (index + 1).mod(waterfall.size)
        if (index != 0) {
            loadBanner()
        } else {
            // A full pass failed: the timers are cleared, the container is hidden, and a retry is
            // posted for 20 seconds later unless three passes have now failed.
            failureCount++
            cancelCallbacks()
            hideContainerSafely()
            scheduleTimeout()
        }
    }

    private fun createListener(): BannerListener2 = object : BannerListener2 {
        override fun onAdLoaded() {
            listener.onAdLoaded(adFormat)
            onBannerReady()
        }

        override fun onAdEvent(type: AdEvent2, metadata: AdRequestLoadMetadata) {
            listener.onAdEvent(type, adFormat, metadata)
        }

        override fun onPaidEvent(value: AdValue2) {
            listener.onPaidEvent(adFormat, value)
        }

        override fun onAdFailedToLoad(cause: AdFailureReason, isFirst: Boolean) {
            onLoadFailed(cause, isFirst)
        }

        override fun onAdClicked() {
            listener.onAdClicked()
        }

        override fun onAdImpression() {
            listener.onAdImpression(adFormat)
        }
    }

    /**
     * Checked by loadBanner before the failure gate or any request.
     */
    private fun canContinue(): Boolean = activity != null && container != null && active
}
