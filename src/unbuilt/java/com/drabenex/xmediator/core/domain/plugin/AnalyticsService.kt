/*
 * Contract for analytics plugins, with one call each for app events, purchases and impression
 * data; PluginServiceProvider keeps registered implementations.
 */
package com.drabenex.xmediator.core.domain.plugin

import com.weldedor.android.xmediator.core.internal.AnalyticsAppEvent
import com.weldedor.android.xmediator.core.internal.AnalyticsImpressionData
import com.weldedor.android.xmediator.core.internal.AnalyticsPurchaseEvent

interface AnalyticsService {
    fun logEvent(event: AnalyticsAppEvent)
    fun logPurchase(purchase: AnalyticsPurchaseEvent)
    fun logImpression(impressionData: AnalyticsImpressionData)
}
