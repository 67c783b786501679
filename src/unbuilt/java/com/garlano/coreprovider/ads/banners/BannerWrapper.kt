/*
 * Runs a banner waterfall inside a container view, tied to an activity's lifecycle. onStart stores
 * the activity and container and calls load. load copies the factory's network order, tries the
 * network at index 0 and schedules a periodic restart of the waterfall. As the BannerListener,
 * this wrapper shows the view on success and resets the index to 0; on error it moves to the next
 * network in a cycle. onStop and onDestroy cancel pending handler work and destroy the banner, and
 * onDestroy also empties and hides the container.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.consent.AdsConsentModule
import timber.log.Timber

class BannerWrapper(
    private val factory: BannerFactory,
    private val dynamicParameters: BannerDynamicParameters,
    private val consentModule: AdsConsentModule
) : BannerListener {
    /**
     * Bound to the looper of the constructing thread; the !! throws if that thread has no Looper.
     */
    private val resetWaterfallHandler = Handler(Looper.myLooper()!!)
    private val loadBannerHandler = Handler(Looper.getMainLooper())

    private var activity: Activity? = null
    private var bannerContainer: ViewGroup? = null

    private var isRunning = false
    private var banner: BannerBase? = null
    /**
     * A snapshot of factory.currentNetworksOrder taken in load, so changes to the factory's order
     * apply only at the next load.
     */
    private var networksLoadingOrder: MutableList<String> = mutableListOf()
    private var networksIndex = 0

    @Synchronized
    fun onCreate() {
        isRunning = false
    }

    @Synchronized
    fun onStart(activity: Activity, container: ViewGroup) {
        this.activity = activity
        bannerContainer = container
        isRunning = true
        load()
    }

    @Synchronized
    fun onStop() {
        isRunning = false
        stopAdRotation()
        destroyBanner()
    }

    @Synchronized
    fun onDestroy() {
        isRunning = false
        stopAdRotation()
        destroyBanner()

        bannerContainer?.run {
            removeAllViews()
            visibility = View.GONE
        }
        bannerContainer = null
    }

    @Synchronized
    private fun loadNextBanner(afterError: Boolean) {
        val activity = activity
        val bannerContainer = bannerContainer
        // Any missing view or a stopped wrapper ends the waterfall by cancelling all pending
        // handler work.
        if (activity == null || networksLoadingOrder.isEmpty() || bannerContainer == null || !isRunning) {
            stopAdRotation()
            return
        }
        banner?.destroy()
        banner = null

        try {
            val width: Int = bannerContainer.width
            val height: Int = bannerContainer.height
            val newValidBanner =
                factory.createBanner(networksLoadingOrder[networksIndex], width, height, this)
            banner = newValidBanner
            // Index 0 after an error means every network in the order has failed once. For an
            // order [a,b], a fails and b is tried at once; b then fails, the index wraps to 0, the
            // container is hidden and the next try waits 20 s.
            val time: Long = if (networksIndex == 0 && afterError) {
                20000L
            } else {
                0L
            }

            // Drops any earlier delayed load, so only one pending load exists at a time.
            loadBannerHandler.removeCallbacksAndMessages(null)
            loadBannerHandler.postDelayed({
                try {
                    newValidBanner.load(activity, consentModule.arePersonalizedAdsDisabled(), this)
                } catch (e: Exception) {
                    Timber.e(e, "Banner load exception")
                    onLoadError()
                }
            }, time)
            if (networksIndex == 0 && afterError) {
                bannerContainer.visibility = View.GONE
            }
        } catch (e: IllegalArgumentException) {
            onLoadError()
        }
    }

    /**
     * Restarts the whole waterfall every restartTimeMillis. The runnable calls load, and load
     * itself cancels and reschedules this reset.
     */
    private fun scheduleWaterfallReset() {
        resetWaterfallHandler.removeCallbacksAndMessages(null)
        resetWaterfallHandler.postDelayed(object : Runnable {
            override fun run() {
                Timber.w("BannerWrapper reset!")
                load()
                resetWaterfallHandler.postDelayed(this, dynamicParameters.restartTimeMillis)
            }
        }, dynamicParameters.restartTimeMillis)
    }

    private fun load() {
        stopAdRotation()
        if (activity == null || bannerContainer == null || !isRunning) {
            return
        }

        destroyBanner()
        networksLoadingOrder.clear()
        networksLoadingOrder.addAll(factory.currentNetworksOrder)
        loadNextBanner(false)
        scheduleWaterfallReset()
    }

    private fun show(holder: BannerBase) {
        if (activity == null || networksLoadingOrder.isEmpty() || bannerContainer == null || !isRunning) {
            stopAdRotation()
            return
        }
        val view = holder.getBanner()
        val bannerType = holder.getBannerType()
        if (view != null) {
            Timber.d("showing $bannerType banner")

            // A view can have only one parent, so it is detached before being added to the
            // container.
            val parent = view.parent as? ViewGroup
            parent?.run { this.removeView(view) }

            val handler = Handler(Looper.getMainLooper())
            // The container is changed on the main thread, and the index goes back to 0 only once
            // the view is attached.
            handler.post {
                val container = bannerContainer
                if (container != null) {
                    container.removeAllViews()
                    container.addView(view, ViewGroup.LayoutParams(-1, -1))
                    container.visibility = View.VISIBLE
                    networksIndex = 0
                }
            }
        } else {
            onLoadError()
        }
    }

    private fun stopAdRotation() {
        loadBannerHandler.removeCallbacksAndMessages(null)
        resetWaterfallHandler.removeCallbacksAndMessages(null)
        networksIndex = 0
    }

    private fun destroyBanner() {
        banner?.destroy()
        banner = null
    }

    override fun onLoadSuccess() {
        // Assumes the success callback is for the banner currently held.
        show(banner!!)
    }

    override fun onLoadError() {
        // When the index is outside the list, "INVALID" is logged instead of a network id; the
        // index then wraps by modulo, so with 3 networks index 2 goes to 0.
        val network: String = if (networksIndex >= 0 && networksIndex <= networksLoadingOrder.lastIndex) {
            networksLoadingOrder[networksIndex]
        } else {
            "INVALID"
        }
        Timber.e("Error when showing $network banner.")
        networksIndex = (networksIndex + 1).mod(networksLoadingOrder.size)
        loadNextBanner(true)
    }

    companion object {
        private const val DEFAULT_REFRESH_TIME_SECONDS = 20
        const val DEFAULT_RESTART_TIME_SECONDS = 120
    }
}
