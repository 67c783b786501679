package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent

/**
 * Runs the ad load workflow: emits a `Loading` viewer event, resolves the ad provider with
 * [resolveAdProvider] and hands the outcome to [handleResult].
 */
internal suspend fun Banner.internalLoad(properties: CustomProperties) {
    with(viewerEventTracker) {
        // The Loading event is saved before resolving the provider, so it is recorded ahead of any
        // outcome that handleResult reports.
        saveEvent(adUnitId, null, ViewerEvent.Type.Loading, payloadFactory.build())
    }
    handleResult(resolveAdProvider(properties))
}
