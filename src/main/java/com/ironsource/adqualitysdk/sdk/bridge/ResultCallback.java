package com.ironsource.adqualitysdk.sdk.bridge;

public interface ResultCallback {
    void onResult(String result);
}
