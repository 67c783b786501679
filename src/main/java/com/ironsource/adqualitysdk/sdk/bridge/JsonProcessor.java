/*
 * Declares a callback that takes a string key and a JSON object and returns a JSON object.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public interface JsonProcessor {
    JSONObject process(String key, JSONObject jsonObject);
}
