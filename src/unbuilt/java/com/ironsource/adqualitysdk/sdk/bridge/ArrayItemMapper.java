/*
 * Turns each array element, taken as a string through optString, into the result of
 * ItemParser.parse, for JsonUtils array conversions.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONArray;

public final class ArrayItemMapper implements JsonUtils.ArrayValueGetter {
    @Override
    public final Object getValue(JSONArray jSONArray, int i) {
        return ItemParser.parse(jSONArray.optString(i));
    }
}
