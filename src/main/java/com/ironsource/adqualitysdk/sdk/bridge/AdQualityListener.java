package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

import java.util.List;

// Takes the bridge's named events with their payloads.
public interface AdQualityListener {
    void sendEvents(String name, List<JSONObject> payloads);

    void sendEvent(String name);
}
