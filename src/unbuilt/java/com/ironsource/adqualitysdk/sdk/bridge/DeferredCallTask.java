/*
 * Holds a JSON message and three opaque arguments, and when the task runs it passes all of them
 * unchanged to the JsCallback's onPayloadReady.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class DeferredCallTask extends Task {

    public JsCallback handler;
    public JSONObject message;
    public Object first;
    public Object second;
    public Object third;

    public DeferredCallTask(JsCallback callback, JSONObject json, Object first, Object second, Object third) {
        handler = callback;
        message = json;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void doWork() {
        handler.onPayloadReady(message, first, second, third);
    }
}
