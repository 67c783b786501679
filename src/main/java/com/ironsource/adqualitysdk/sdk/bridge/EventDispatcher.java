package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

import java.util.Collections;

// Hands one named event to the SDK's event source.
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static void dispatch(EventSource source, String name, JSONObject payload) {
        if (source != null) {
            source.sendEvents(name, Collections.singletonList(payload));
        }
    }
}
