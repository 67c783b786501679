package com.ironsource.adqualitysdk.sdk.bridge;

public final class BridgeKeys {
    // The event name is one of the hidden strings whose table is stripped: it stays empty.
    public static final String CONFIG = "";

    private BridgeKeys() {
    }
}
