package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

import java.util.Collections;

// The SDK's event side as the activity tracker sees it: named events go to the event source.
public final class AdQualityImpl {
    private final EventSource eventSource;
    private final EventHandler eventHandler;

    public AdQualityImpl(EventSource eventSource) {
        this.eventSource = eventSource;
        this.eventHandler = name -> sendEvent(name, new JSONObject());
    }

    public static EventHandler getEventHandler(AdQualityImpl impl) {
        return impl.eventHandler;
    }

    public final void sendEvent(String name, JSONObject payload) {
        eventSource.sendEvents(name, Collections.singletonList(payload));
    }

    public interface EventHandler {
        void handleEvent(String name);
    }
}
