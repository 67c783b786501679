/*
 * Exposes attribution data, which may be null, and registers a listener receiving such data.
 */
package com.drabenex.xmediator.core.domain.plugin

interface MMPService {
    val attributionData: Map<String, Any?>?
    fun setOnAttributionDataReceived(listener: (Map<String, Any?>?) -> Unit)
}
