/*
 * Task that holds a callback, a JSON object and three values, and on run passes them in that order
 * to the callback's onResultDelivered.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class ResultDeliveryTask extends Task3 {
    public JsCallback callback;
    public JSONObject json;
    public Object first;
    public Object second;
    public Object third;

    public ResultDeliveryTask(JsCallback jsCallback, JSONObject json, Object first, Object second, Object third) {
        this.callback = jsCallback;
        this.json = json;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The fields are public and read only when run executes, so any change made after construction
     * changes what is delivered.
     */
    @Override
    public final void run() {
        this.callback.onResultDelivered(this.json, this.first, this.second, this.third);
    }
}
