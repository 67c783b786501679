package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public interface ReporterSink {
    void report(String key, JSONObject payload);
}
