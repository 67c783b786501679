/*
 * Exposes a Tappx interstitial through the RewardedAdapter base class, whose onLoad, isReady,
 * onShowed and onDestroy hooks drive it. onLoad creates the interstitial, turns off automatic
 * showing and starts a request built from the load params. onShowed calls show only when an
 * interstitial exists. A listener object passes load, show, click and dismiss callbacks to the
 * inherited loadListener and showListener.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.createAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.getLogCategory
import com.drabenex.xmediator.mediation.tappx.utils.shortUuid
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxInterstitial
import com.tappx.sdk.android.TappxInterstitialListener
import java.util.UUID

internal class TappxInterstitialAdapter(
    private val loadParams: TappxLoadParams,
    private val applicationContext: Context,
) : RewardedAdapter() {

    private val id: UUID = UUID.randomUUID()
    private val logTag: String = "Interstitial |${id.shortUuid()}|"

    private var interstitial: TappxInterstitial? = null

    override fun onLoad() {
        XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onLoad" }
        TappxInterstitial(applicationContext, loadParams.appKey).also {
            // Without this setting the SDK could display the ad as soon as it loads, before
            // onShowed is called.
            it.setAutoShowWhenReady(false)
            it.setListener(listener)
            it.loadAd(loadParams.createAdRequest(applicationContext))
        }.also {
            interstitial = it
        }
    }

    override fun isReady(): Boolean {
        // Returns false before onLoad, after onDestroy, and while the SDK reports the ad as not
        // ready.
        return interstitial?.isReady() ?: false
    }

    /**
     * The activity argument is not passed to the SDK, and show does nothing when no interstitial
     * was loaded or it has been destroyed.
     */
    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onShowed" }
        interstitial?.show()
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onDestroy" }
        interstitial?.destroy()
        // Cleared so that isReady returns false and later onShowed calls do nothing.
        interstitial = null
    }

    private val listener = object : TappxInterstitialListener {
        override fun onInterstitialLoaded(tappxInterstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onAdLoaded" }
            loadListener?.onLoaded()
        }

        override fun onInterstitialShown(tappxInterstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onInterstitialLoadFailed(tappxInterstitial: TappxInterstitial, error: TappxAdError) {
            XMediatorLogger.warning(Category.getLogCategory()) { "${logTag}: load fail Code: ${error.ordinal} Message: ${error.name}" }
            // Only the error name is passed on here, and the ordinal appears only in the log line.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name))
        }

        override fun onInterstitialClicked(tappxInterstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onInterstitialDismissed(tappxInterstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
}
