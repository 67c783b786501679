package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public interface JsonListener {
    void onJson(JSONObject json);
}
