package com.weldedor.xmediator.tools.mibefen

import com.mibefen.sdk.engine.MibeFen
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.mibefen.listener.MibeFenListenerWrapper
import com.weldedor.xmediator.tools.mibefen.utils.toAdSdk

/**
 * Banners are never blocked up front: canShow is always true and the original ad is shown.
 * Monitoring happens through the listener returned by start.
 */
internal class BannerAdMonitor(private val adInfo: AdQualityAdInfo) : AdQualityAdMonitor {

    override fun canShow(): Boolean = true

    override fun getAdToShow(): Any? = adInfo.ad

    override fun start(adQualityListener: AdQualityAdMonitorListener, mediationListener: Any): Any {
        XMediatorLogger.debug(Category.MibeFen) { "Starting to monitor banner ad: $adInfo" }
        val wrapper = MibeFenListenerWrapper(adQualityListener, adInfo)
        val adToMonitor = adInfo.ad
        // With no ad, or when MibeFen returns no wrapper, the original listener is returned.
        // Events then still reach mediation, just unmonitored.
        if (adToMonitor == null) {
            XMediatorLogger.warning(Category.MibeFen) { "Failed to retrieve ad for ${adInfo.mediation}" }
            return mediationListener
        }

        val wrapperFromCall = MibeFen.addBannerView(adInfo.mediation.toAdSdk(), adToMonitor, mediationListener, wrapper)
        if (wrapperFromCall == null) {
            XMediatorLogger.warning(Category.MibeFen) { "Failed to add interstitial ad: ${adInfo.mediation}" }
            return mediationListener
        }
        // The caller must use this listener in place of mediationListener for MibeFen to see ad
        // events.
        return wrapperFromCall
    }
}
