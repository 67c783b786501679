/*
 * A no-op monitor: it always allows showing, offers no ad of its own and hands back the mediation
 * listener unchanged, so events bypass MibeFen.
 */
package com.weldedor.xmediator.tools.mibefen

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener

internal class EmptyAdQualityAdMonitor : AdQualityAdMonitor {

    override fun canShow(): Boolean = true

    override fun getAdToShow(): Any? = null

    override fun start(adQualityListener: AdQualityAdMonitorListener, mediationListener: Any): Any {
        return mediationListener
    }
}
