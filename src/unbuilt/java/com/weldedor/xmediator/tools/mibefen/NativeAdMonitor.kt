/*
 * Checks native ads with MibeFen only at show time. canShow asks MibeFen whether to block the ad,
 * while start leaves the mediation listener in place, so no ad events are wrapped.
 */
package com.weldedor.xmediator.tools.mibefen

import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.mibefen.utils.toAdSdk

internal class NativeAdMonitor(private val adInfo: AdQualityAdInfo) : AdQualityAdMonitor {

    override fun canShow(): Boolean {
        val adToMonitor = adInfo.ad
        val adUnitId = adInfo.adUnitId
        // A missing ad cannot be checked, so it is let through rather than blocked.
        if (adToMonitor == null) {
            XMediatorLogger.info(Category.MibeFen) { "canShow $adInfo true, as missing ad" }
            return true
        }
        val result = MibeFen.shouldBlockNativeAd(adInfo.mediation.toAdSdk(), adToMonitor, adUnitId)
        XMediatorLogger.info(Category.MibeFen) { "canShow $adInfo: ${result.adStateResult}" }

        // Only BLOCKED stops the ad; every other state MibeFen reports counts as showable.
        return result.adStateResult != AdStateResult.BLOCKED
    }

    override fun getAdToShow(): Any? = adInfo.ad

    override fun start(adQualityListener: AdQualityAdMonitorListener, mediationListener: Any): Any {
        XMediatorLogger.info(Category.MibeFen) { "Started monitoring: $adInfo" }
        return mediationListener
    }
}
