/*
 * Captures a callback, a JSON params object and three further values when constructed, and execute
 * hands the params and values to the callback's onResultDelivered.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class JsResultTask extends Task3 {

    public Object fifth;
    public Object fourth;
    public Object third;

    public JSONObject params;
    public JsCallback dispatcher;


    public JsResultTask(JsCallback dispatcher, JSONObject params, Object third, Object fourth, Object fifth) {
        this.dispatcher = dispatcher;
        this.params = params;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void execute() {
        this.dispatcher.onResultDelivered(this.params, this.third, this.fourth, this.fifth);
    }
}
