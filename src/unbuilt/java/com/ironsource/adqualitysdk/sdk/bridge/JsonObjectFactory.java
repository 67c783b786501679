package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

/**
 * JSONObject 를 value 으로 받아서 JsonWrapper 로 변환하는 클래스이다.
 */
public final class JsonObjectFactory implements JsonUtils.ObjectValueGetter {

    @Override
    public final Object getValue(JSONObject node, String field) {
        return new JsonWrapper(node.optJSONObject(field));
    }

}
