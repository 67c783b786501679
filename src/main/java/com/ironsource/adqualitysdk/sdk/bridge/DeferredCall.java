/*
 * Bundles a callback with a JSON object and two values so that a later run() hands all three, in
 * that order, to the callback's onRequestSent.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class DeferredCall extends Task3 {

    public JsCallback fromClause;

    public JSONObject key;

    public Object firstField;

    public Object metadata;

    public DeferredCall(JsCallback callback, JSONObject json, Object first, Object meta) {
        this.fromClause = callback;
        this.key = json;
        this.firstField = first;
        this.metadata = meta;
    }

    @Override
    public final void run() {
        this.fromClause.onRequestSent(this.key, this.firstField, this.metadata);
    }
}
