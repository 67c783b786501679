package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

// Class DispatchTask: passes the stored metadata and values to a callback when run.
public final class DispatchTask extends Task2 {

    public JsCallback handler;
    public JSONObject args;
    public Object arg1;
    public Object arg2;

    // Stores the callback handler, callback metadata, and two callback data values.
    public DispatchTask(JsCallback callback, JSONObject metadata, Object firstArg, Object secondArg) {
        this.handler = callback;
        this.args = metadata;
        this.arg1 = firstArg;
        this.arg2 = secondArg;
    }

    @Override
    public final void execute() {
        // Runs the callback handler with the stored callback data.

        handler.onCallbackSuccess(args, arg1, arg2);

    }

}
