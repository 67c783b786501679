/*
 * Tracks an app event by logging it, passing it to the analytics listener, then dispatching it as
 * an AppEvent request and handing the result to the sink.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AppEventTracker(
    private val analytics: AppEventListener,
    private val dispatcher: EventDispatcher,
    private val callback: EventSink,
) : AppEventTracking {

    override suspend fun track(event: AppEvent) {
        XMediatorLogger.info(AppEventLogCategory.tag) { "Tracking app event: $event" }
        analytics.onAppEvent(event)
        val payload = EventRequest(event.name, event.properties, event.custom)
        // The request carries the event's name, properties and custom data, and dispatch gets null
        // as its first argument.
        callback.handle(dispatcher.dispatch(null, EventType.AppEvent, payload))
        // Routing to AnalyticsEventRouter is skipped until that router reports it is initialized.
        if (AnalyticsEventRouter.isInitialized) {
            AnalyticsEventRouter.routeAppEvent(event)
        }
    }
}
