/*
 * Stores a JsCallback and three values so that a later invoke() hands params, arg1 and arg2 to the
 * callback's onResponseReceived in one call, as a Task2.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class DeferredInvocation extends Task2 {
    public JsCallback target;
    public JSONObject params;
    public Object arg1;
    public Object arg2;

    public DeferredInvocation(JsCallback jsCallback, JSONObject jSONObject, Object obj, Object obj2) {
        this.target = jsCallback;
        this.params = jSONObject;
        this.arg1 = obj;
        this.arg2 = obj2;
    }

    @Override
    public final void invoke() {
        this.target.onResponseReceived(this.params, this.arg1, this.arg2);
    }
}
