/*
 * Supplies an array element reader for JsonWrapper that reads element i as a string with optString
 * and hands it to ItemParser.parse.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONArray;

public final class ActionHandler2 {
    public static final class JsonStringArrayReader implements JsonWrapper.ArrayValueGetter {
        @Override
        public final Object getValue(JSONArray array, int i) {
            return ItemParser.parse(array.optString(i));
        }
    }
}
