package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONArray;

// JSON 배열의 객체 항목을 AdQualityAdInfo2 로 만든다.
public final class ItemInfoGetter implements JsonUtils.ArrayValueGetter {
    @Override
    public final Object getValue(JSONArray jSONArray, int i) {
        return new AdQualityAdInfo2(jSONArray.optJSONObject(i));
    }
}
