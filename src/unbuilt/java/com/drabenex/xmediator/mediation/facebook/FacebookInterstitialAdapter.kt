/*
 * Adapts the Facebook Audience Network interstitial to the mediation's InterstitialAdapter
 * contract. onLoad creates the network ad, then builds a load config that attaches a new listener
 * and, when a payload exists, a bid, and then starts loading. The listener turns SDK callbacks
 * into calls on the inherited loadListener and showListener. isReady, onShowed and onDestroy all
 * read the interstitialAd that onLoad assigns, so onLoad must run first. Errors go to the load or
 * the show listener depending on which listeners are set when the error arrives.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialAdapter(applicationContext: Context, private val params: FacebookLoadParams) :
    InterstitialAdapter() {
    private val context: Context = applicationContext
    /**
     * Assigned anew on each onLoad. Reading it before the first onLoad throws
     * UninitializedPropertyAccessException, and isReady, onShowed and onDestroy all read it.
     */
    lateinit var interstitialAd: InterstitialAd

    /**
     * True only while a load listener is set and no show listener is. This is how onError tells a
     * load failure from a show failure: with both listeners set, or neither, the error goes to
     * showListener.
     */
    private val isLoadOnly: Boolean
        get() = showListener == null && loadListener != null

    private fun buildLoadConfig(
        interstitialAd: InterstitialAd,
        payload: String?,
    ): InterstitialAd.InterstitialLoadAdConfig {
        XMediatorLogger.debug(Category.facebook) {
            "Interstitial buildLoadAdConfig placement ${params.placementId} with payload $payload"
        }
        return interstitialAd.buildLoadAdConfig()
            .withAdListener(createListener())
            .apply {
                // The bid is added only for a non-null payload, so a load without a payload uses
                // the placement alone.
                payload?.let {
                    withBid(payload)
                }
            }
            .build()
    }

    /**
     * A loaded ad that the SDK has since invalidated counts as not ready.
     */
    override fun isReady(): Boolean =
        interstitialAd.isAdLoaded && !interstitialAd.isAdInvalidated

    /**
     * A new stateless listener is built for each load config, and each callback reads whichever
     * listeners are current when it fires.
     */
    private fun createListener() = object : InterstitialAdListener {
        override fun onAdClicked(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onAdClicked placement ${params.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onAdLoaded placement ${params.placementId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onError(ad: Ad, adError: AdError) {
            XMediatorLogger.info(Category.facebook) { "Interstitial onError placement ${params.placementId} with ${adError.errorCode}/${adError.errorMessage}" }
            if (isLoadOnly) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.errorCode))
            } else {
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.errorCode))
            }
        }

        override fun onInterstitialDismissed(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onInterstitialDismissed placement ${params.placementId}" }
            showListener?.onDismissed()
        }

        override fun onInterstitialDisplayed(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onInterstitialDisplayed placement ${params.placementId}" }
            showListener?.onShowed()
        }

        override fun onLoggingImpression(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onLoggingImpression placement ${params.placementId}" }
            showListener?.onNetworkImpression()
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.facebook) { "Interstitial call destroy placement ${params.placementId}" }
        interstitialAd.destroy()
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.facebook) { "Interstitial call onLoad placement ${params.placementId}" }
        interstitialAd = InterstitialAd(context, params.placementId)
        val config = buildLoadConfig(interstitialAd, params.payload)
        interstitialAd.loadAd(config)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.facebook) { "Interstitial call onShowed placement ${params.placementId}" }
        val adShown = interstitialAd.show()
        // show() reports this failure only through its return value, so it is sent with a fixed
        // message instead of an SDK error code.
        if (!adShown) {
            XMediatorLogger.info(Category.facebook) { "Interstitial onError placement ${params.placementId} with fail to show $adShown" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorMessage = "fail_to_show"))
        }
    }
}
