/*
 * Reads the string at each array index and normalizes it through ItemParser; ClassInfo uses it to
 * fill its values list.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONArray;

// JSON 배열의 문자열 항목을 읽어들인다.
public final class ItemStringGetter implements JsonUtils.ArrayValueGetter {
    @Override
    public final Object getValue(JSONArray jsonArray, int i) {
        return ItemParser.normalize(jsonArray.optString(i));
    }
}
