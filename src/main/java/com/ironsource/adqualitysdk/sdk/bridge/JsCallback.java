package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

// A receiver of the bridge's events from the ad views it watches: each with its JSON and the objects involved.
public interface JsCallback {
    void onRequestSent(JSONObject json, Object first, Object second);

    void onResponseReceived(JSONObject json, Object first, Object second);

    void onStateChanged(JSONObject json, Object first, Object second);

    void onEventReported(JSONObject json, Object first, Object second);

    void onCallbackSuccess(JSONObject json, Object first, Object second);

    void onCallbackFailure(JSONObject json, Object first, Object second, Object third);

    void onPayloadReady(JSONObject json, Object first, Object second, Object third);

    void onResultDelivered(JSONObject json, Object first, Object second, Object third);
}
