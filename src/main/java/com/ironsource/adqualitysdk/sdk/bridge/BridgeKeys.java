package com.ironsource.adqualitysdk.sdk.bridge;

public final class BridgeKeys {
    // The event and payload key names are hidden strings whose table is stripped: they stay empty.
    public static final String CONFIG = "";
    public static final String valueKey = "";
    public static final String timeKey = "";

    private BridgeKeys() {
    }
}
