/*
 * Fakes a banner ad network for test mode: `load` goes through `TestBannerBehavior`, which either
 * reports the configured error or, after a delay, calls back into `loadFakeBanner`. That method
 * builds a colored, animated `TestNetworkBannerView`, schedules expiration and reports a load.
 * When `loadParams.autoRefresh` is set, it starts a `TriggerTimer` whose `refreshBanner` callback
 * recolors the view, reschedules expiration, reports a load again and rearms the timer. `destroy`
 * sets the shared `destroyed` flag first, which stops the refresh loop, then releases the timer,
 * expiration, behavior, view and listeners.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.ReplayOnceExpirationListener
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestAdExpiration
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import com.weldedor.android.xmediator.core.internal.AdVisibilityState
import com.weldedor.android.xmediator.core.internal.TriggerTimer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.map
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

@Suppress("TooManyFunctions")
internal class TestBannerAdapter(
    private val loadParams: TestLoadParams,
    private val applicationContext: Context,
    private val bannerSize: BannerSize,
) : BannerAdapter,
    Expirable {

    override var networkImpressionAware: Boolean = false

    private var behavior: TestBannerBehavior? = TestBannerBehavior(
        loadParams,
        onLoaded = ::loadFakeBanner,
        onFailedToLoad = ::notifyLoadFailed
    )

    override var view: View? = null

    override var loadListener: LoadableListener? = null

    override var showListener: AdapterShowListener? = null

    private val replayOnceListener = ReplayOnceExpirationListener()

    /**
     * Reads and writes go to the delegate of `replayOnceListener`, so `expireBanner` reaches
     * whichever listener is currently set.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceListener.delegate
        set(value) {
            replayOnceListener.delegate = value
        }

    /**
     * Volatile because timer callbacks and `destroy` may run on different threads, and each must
     * see the other's write.
     */
    @Volatile
    private var destroyed: Boolean = false

    private val adExpiration = TestAdExpiration(
        expirationMilliseconds = loadParams.expirationTime,
        onAdExpired = { this.expireBanner() },
    )

    private var autoRefreshTimer: TriggerTimer? = null

    override fun destroy() {
        // Set before anything else is released, so that a `startAutoRefresh` or `refreshBanner`
        // already running bails out instead of arming a new timer.
        destroyed = true
        autoRefreshTimer?.stop()
        autoRefreshTimer = null
        adExpiration.destroy()
        expirationListener = null
        behavior?.destroy()
        behavior = null
        (view as? TestNetworkBannerView)?.run {
            stopAnimation()
            setExpirationOnAttach(null)
        }
        view?.setOnClickListener(null)
        view = null
        loadListener = null
        showListener = null
    }

    override fun load() {
        behavior?.load()
    }

    private fun loadFakeBanner() {
        view = TestNetworkBannerView(applicationContext, bannerSize).apply {
            // The view is handed the expiration's cancel callback, and `destroy` clears it again.
            setExpirationOnAttach(adExpiration::cancel)
            setColor(nextColor())
            startAnimation()
            setOnClickListener(::onBannerClicked)
        }
        // Expiration is scheduled before `onLoaded`, so a listener reacting to the load already
        // sees a running expiry.
        adExpiration.schedule()
        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = "sub_network_test"))
        if (loadParams.autoRefresh) {
            startAutoRefresh()
        }
    }

    /**
     * Only acts when `view` is a `TestNetworkBannerView`, so it does nothing before the first
     * successful load or after destroy.
     */
    internal fun startAutoRefresh() {
        if (destroyed) return // Do not reschedule an already destroyed adapter
        (view as? TestNetworkBannerView)?.apply {
            // Stops the previous timer so that refresh cycles never overlap.
            autoRefreshTimer?.stop()
            val timerContext = SupervisorJob() + Dispatchers.Main
            val timer = TriggerTimer(
                timerContext,
                tag = "TestBannerAutoRefresh",
                showOwner = UUID.randomUUID().toString(),
                showEvent = beingShownFlow.map { it == AdVisibilityState.Shown }
            ).apply {
                onTrigger = this@TestBannerAdapter::refreshBanner
                schedule(triggerTimeInMilliseconds = loadParams.refreshTime)
            }
            autoRefreshTimer = timer
            // `destroy` may have run between the first check and the assignment above, and would
            // then have missed this timer, so it is stopped here.
            if (destroyed) { // Destroyed while in the scheduling process.
                timer.stop()
                autoRefreshTimer = null
            }
        }
    }

    private fun expireBanner() {
        replayOnceListener.onExpired(AdapterExpirationInfo(ExpirationReason.Time))
    }

    /**
     * Each refresh reschedules expiration, reports a fresh load and rearms the timer, which keeps
     * the loop going until destroy.
     */
    private fun refreshBanner() {
        if (destroyed) return // Do not reschedule an already destroyed adapter
        (view as? TestNetworkBannerView)?.refreshVisuals(nextColor())
        adExpiration.schedule()
        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = "sub_network_test"))
        startAutoRefresh()
    }

    private fun onBannerClicked(view: View) {
        view.startAnimation(
            AlphaAnimation(1f, 0.3f).apply {
                // 100 ms fade to 30% alpha, reversed once, for a 200 ms flash in total.
                duration = 100
                repeatCount = 1
                repeatMode = Animation.REVERSE
            }
        )
        showListener?.onClicked()
    }

    private fun notifyLoadFailed(adapterLoadError: AdapterLoadError) {
        loadListener?.onFailedToLoad(adapterLoadError)
    }

    internal companion object {
        private val testColors = listOf(
            R.color.com_weldedor_color_test_mode_1,
            R.color.com_weldedor_color_test_mode_2,
            R.color.com_weldedor_color_test_mode_3,
            R.color.com_weldedor_color_test_mode_4
        )
        /**
         * Shared by every adapter instance. Starting at lastIndex (3) makes the first call return
         * color 4 and store (3+1)%4 = 0, so colors then cycle 1, 2, 3, 4.
         */
        private val nextColorIndex = AtomicInteger(testColors.lastIndex)
        internal fun nextColor(): Int {
            var current: Int
            // Modification protected by compareAndSet
            do {
                current = nextColorIndex.get()
                val next = (current + 1) % testColors.size
            } while (!nextColorIndex.compareAndSet(current, next))
            return testColors[current]
        }
    }
}
