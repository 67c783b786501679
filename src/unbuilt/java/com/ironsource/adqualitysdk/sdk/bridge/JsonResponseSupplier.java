/*
 * Supplier that delays parsing: each call to get runs ResponseParser.parse on the stored JSON and
 * key, so the work happens only when a send task asks for it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class JsonResponseSupplier implements ResponseSender.ResponseSupplier {
    public JSONObject json;
    public String key;

    public JsonResponseSupplier(JSONObject json, String key) {
        this.json = json;
        this.key = key;
    }

    @Override
    public final CachedResponse get() {
        return ResponseParser.parse(this.json, this.key);
    }
}
