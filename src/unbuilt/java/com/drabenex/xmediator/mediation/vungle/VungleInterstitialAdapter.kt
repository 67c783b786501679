/*
 * Wraps one Vungle interstitial ad behind the mediation InterstitialAdapter contract. onLoad
 * creates the SDK ad with a context from resolveContext and the placement from loadParams,
 * attaches interstitialListener, and starts loading with the ad markup. Results arrive later
 * through that listener, which logs each SDK event and forwards it to the inherited loadListener
 * or showListener. onShowed plays the stored ad, isReady asks the SDK whether it can play, and
 * onDestroy detaches the listener and clears the reference, so before onLoad and after onDestroy
 * showing does nothing and isReady reports false.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.loggerCategory
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleInterstitialAdapter(
    private val activityRef: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
) : InterstitialAdapter() {

    /**
     * Set by onLoad and cleared by onDestroy; every other read uses a safe call, so null here
     * turns play into a no-op and readiness into false.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onLoad() {
        // The listener is attached inside apply before load is called so callbacks raised by this
        // load reach the adapter; the ad is stored only after loading has been started.
        InterstitialAd(resolveContext(), loadParams.placementId).apply {
            adListener = interstitialListener
            load(loadParams.adMarkup)
        }.also { interstitialAd = it }
    }

    override fun onShowed(activity: Activity) {
        interstitialAd?.play()
    }

    /**
     * A null ad gives false through the elvis fallback without asking the SDK.
     */
    override fun isReady(): Boolean = interstitialAd?.canPlayAd() ?: false

    override fun onDestroy() {
        // Detaching the listener first keeps any later SDK callback for this ad from reaching
        // loadListener or showListener once the adapter is destroyed.
        interstitialAd?.adListener = null
        interstitialAd = null
    }

    // Falls back to the application context when the activity is gone
    private fun resolveContext(): Context {
        // With the flag set, the application context is used even while the activity is alive;
        // otherwise the activity is preferred and the application is used only when the weak
        // reference has been cleared.
        return if (loadParams.useApplicationContextForFullscreen) {
            XMediatorLogger.debug(Category.loggerCategory) { usingAppContextMessage() }
            application
        } else {
            activityRef.get() ?: application
        }
    }

    companion object {
        private fun usingAppContextMessage () = "Using application context to load interstitial ad."
    }

    private val interstitialListener = object : InterstitialAdListener {
        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.loggerCategory) { clickedLogMessage(baseAd) }
            showListener?.onClicked()
        }

        // The SDK's end-of-ad event is reported upward as a dismissal.
        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.loggerCategory) { dismissedLogMessage(baseAd) }
            showListener?.onDismissed()
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.loggerCategory) { loadErrorLogMessage(adError) }
            // Both the SDK error code and its message are carried into RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.code, errorMessage = adError.errorMessage))
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.loggerCategory) { showErrorLogMessage(adError) }
            // Only the SDK error code reaches ShowFailed; the message appears only in the log.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.code))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.loggerCategory) { networkImpressionLogMessage(baseAd) }
            showListener?.onNetworkImpression()
        }

        // Leaving the application is logged but not forwarded to any listener.
        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.loggerCategory) { leftApplicationLogMessage(baseAd) }
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.loggerCategory) { loadedLogMessage(baseAd) }
            loadListener?.onLoaded(baseAd.creativeId)
        }

        override fun onAdStart(baseAd: BaseAd) {
            // Playback start maps to onShowed, while the separate impression event maps to
            // onNetworkImpression.
            XMediatorLogger.debug(Category.loggerCategory) { showedLogMessage(baseAd) }
            showListener?.onShowed()
        }

        private fun loadedLogMessage(baseAd: BaseAd) = "Interstitial.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}"

        private fun dismissedLogMessage(baseAd: BaseAd) = "Interstitial.OnDismissed for: ${baseAd.placementId}"

        private fun showedLogMessage(baseAd: BaseAd) = "Interstitial.OnShowed for: ${baseAd.placementId}"

        private fun clickedLogMessage(baseAd: BaseAd) = "Interstitial.OnClicked for: ${baseAd.placementId}"

        private fun leftApplicationLogMessage(baseAd: BaseAd) = "Interstitial.OnLeftApplication for: ${baseAd.placementId}"

        private fun networkImpressionLogMessage(baseAd: BaseAd) = "Interstitial.OnNetworkImpression for: ${baseAd.placementId}"

        private fun loadErrorLogMessage(adError: VungleError) = "Interstitial.LoadOnError: Code ${adError.code} - ${adError.errorMessage}"

        private fun showErrorLogMessage(adError: VungleError) = "Interstitial.ShowOnError: Code ${adError.code} - ${adError.errorMessage}"
    }
}
