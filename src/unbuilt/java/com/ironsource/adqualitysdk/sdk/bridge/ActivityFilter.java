/*
 * Supplies an object value reader for JsonWrapper that reads the value at a key as a string with
 * optString and parses it through ActivityFilter.Entry.parse.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class ActivityFilter {
    public static final class JsonObjectStringReader implements JsonWrapper.ObjectValueGetter {
        @Override
        public final Object getValue(JSONObject object, String key) {
            return ActivityFilter.Entry.parse(object.optString(key));
        }
    }
}
