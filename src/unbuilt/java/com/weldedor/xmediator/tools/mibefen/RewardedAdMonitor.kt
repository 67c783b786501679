package com.weldedor.xmediator.tools.mibefen

import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.mibefen.listener.MibeFenListenerWrapper
import com.weldedor.xmediator.tools.mibefen.utils.MibeFenToggles
import com.weldedor.xmediator.tools.mibefen.utils.toAdSdk

class RewardedAdMonitor(private val adInfo: AdQualityAdInfo) : AdQualityAdMonitor {

    /**
     * Starts as the mediation's own ad. For AdMob and Ad Manager, start replaces it with the
     * MibeFen wrapper, so canShow and getAdToShow read different objects before and after start.
     */
    private var ad: Any? = adInfo.ad

    /**
     * AdMob and Ad Manager get a new, empty MibeFen wrapper rather than adInfo.ad. Only the else
     * branch can yield null, when adInfo.ad is null.
     */
    private fun createMediationAd(adInfo: AdQualityAdInfo) = when (adInfo.mediation) {
        AdQualityMediation.ADMOB -> AHAdMobRewardedAd()
        AdQualityMediation.ADMANAGER -> AHGamRewardedAd()
        else -> adInfo.ad
    }

    override fun canShow(): Boolean {
        val adStateResult = MibeFen.getRewardedResult(ad).adStateResult
        XMediatorLogger.info(Category.getLogTag()) { "canShow $adInfo: $adStateResult" }
        // Only BLOCKED stops the show; every other state lets the ad through.
        return adStateResult != AdStateResult.BLOCKED
    }

    // AdMob and Ad Manager ads are wrapped by MibeFen; unwrap them to the mediation's own ad
    override fun getAdToShow(): Any? {
        // Before start, ad is not a wrapper, so the casts give null for AdMob and Ad Manager.
        return if (adInfo.mediation == AdQualityMediation.ADMOB) {
            (ad as? AHAdMobRewardedAd)?.adMobRewardedAd
        } else if (adInfo.mediation == AdQualityMediation.ADMANAGER) {
            (ad as? AHGamRewardedAd)?.gamRewardedAd
        } else {
            ad
        }
    }

    override fun start(adQualityListener: AdQualityAdMonitorListener, mediationListener: Any): Any {
        XMediatorLogger.debug(Category.getLogTag()) { "Starting to monitor rewarded ad: $adInfo" }
        val mibeFenListener = MibeFenListenerWrapper(adQualityListener, adInfo, MibeFenToggles.isEnabled())
        val mediationAd = createMediationAd(adInfo)
        // When there is no ad, the mediation listener is returned unchanged and nothing is
        // registered with MibeFen.
        if (mediationAd == null) {
            XMediatorLogger.warning(Category.getLogTag()) { "Failed to retrieve ad for ${adInfo.mediation}" }
            return mediationListener
        }
        // Set before registering, so getAdToShow unwraps the wrapper even when addRewardedAd
        // returns null.
        ad = mediationAd

        val result = MibeFen.addRewardedAd(adInfo.mediation.toAdSdk(), mediationAd, mediationListener, mibeFenListener)
        // Falls back to the original mediation listener when MibeFen could not wrap it
        return result ?: mediationListener.also {
            XMediatorLogger.warning(Category.getLogTag()) { "Failed to add rewarded ad: ${adInfo.mediation}" }
        }
    }
}
