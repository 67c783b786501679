package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;

import org.json.JSONArray;

/**
 * JSONArray 를 value 로 받아서 ISAdQualityAdType로 변환하는 클래스이다.
 */
public final class AdTypeFactory implements JsonUtils.ArrayValueGetter {

    @Override
    public final Object getValue(JSONArray array, int index) {
        return ISAdQualityAdType.fromInt(array.optInt(index));
    }
}
