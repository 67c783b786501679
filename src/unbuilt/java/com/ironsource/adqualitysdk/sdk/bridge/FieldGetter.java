/*
 * Wraps the nested JSON object under each key in a FieldDescriptor, for JsonUtils.toMap when
 * ClassInfo builds its extras.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class FieldGetter implements JsonUtils.ObjectValueGetter {
    @Override
    public final Object getValue(JSONObject jSONObject, String str) {
        return new FieldDescriptor(jSONObject.optJSONObject(str));
    }
}
