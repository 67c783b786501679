package com.weldedor.xmediator.tools.mibefen

import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.mibefen.listener.MibeFenListenerWrapper
import com.weldedor.xmediator.tools.mibefen.utils.MibeFenToggles
import com.weldedor.xmediator.tools.mibefen.utils.toAdSdk

internal class InterstitialAdMonitor(
    private val adInfo: AdQualityAdInfo
) : AdQualityAdMonitor {

    /**
     * Starts as the raw ad. start() may replace it with an MibeFen wrapper, which canShow and
     * getAdToShow then use.
     */
    private var mediatedAd: Any? = adInfo.ad

    override fun canShow(): Boolean {
        val result = MibeFen.getInterstitialResult(mediatedAd).adStateResult
        XMediatorLogger.info(Category.MibeFen) { "canShow $adInfo: $result" }

        // Only an explicit BLOCKED verdict prevents showing. Any other state allows it.
        return result != AdStateResult.BLOCKED
    }

    /**
     * For AdMob and Ad Manager the wrapper's inner ad is shown. This is null while mediatedAd is
     * still the raw ad rather than a wrapper.
     */
    override fun getAdToShow(): Any? = when (adInfo.mediation) {
        AdQualityMediation.ADMOB -> (mediatedAd as? AHAdMobInterstitialAd)?.getAdMobInterstitialAd()
        AdQualityMediation.ADMANAGER -> (mediatedAd as? AHGamInterstitialAd)?.getGamInterstitialAd()
        else -> mediatedAd
    }

    override fun start(adQualityListener: AdQualityAdMonitorListener, mediationListener: Any): Any {
        XMediatorLogger.debug(Category.MibeFen) { "Starting to monitor interstitial ad: $adInfo" }
        val wrapper = MibeFenListenerWrapper(adQualityListener, adInfo, MibeFenToggles.isEnabled())
        val adToAdd = createMediationAd(adInfo)
        if (adToAdd == null) {
            XMediatorLogger.warning(Category.MibeFen) { "Failed to retrieve ad for ${adInfo.mediation}" }
            return mediationListener
        }

        // Stored before addInterstitial so canShow later queries the same object that was
        // registered with MibeFen.
        mediatedAd = adToAdd
        val wrapperFromCall = MibeFen.addInterstitial(
            adInfo.mediation.toAdSdk(),
            mediatedAd,
            mediationListener,
            wrapper
        )
        // When MibeFen returns no wrapper, mediation keeps its own listener.
        if (wrapperFromCall == null) {
            XMediatorLogger.warning(Category.MibeFen) { "Failed to add interstitial ad: ${adInfo.mediation}" }
            return mediationListener
        }
        return wrapperFromCall
    }

    // Private
    private fun createMediationAd(adInfo: AdQualityAdInfo): Any? {
        // AdMob and Ad Manager get a fresh MibeFen wrapper object. Other mediations pass the raw
        // ad, so the result is null only when adInfo.ad is null.
        return when (adInfo.mediation) {
            AdQualityMediation.ADMOB -> AHAdMobInterstitialAd()
            AdQualityMediation.ADMANAGER -> AHGamInterstitialAd()
            else -> adInfo.ad
        }
    }
}
