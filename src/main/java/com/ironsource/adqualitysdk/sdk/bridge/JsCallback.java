package com.ironsource.adqualitysdk.sdk.bridge;

// A receiver of the bridge's named events.
public interface JsCallback {
}
