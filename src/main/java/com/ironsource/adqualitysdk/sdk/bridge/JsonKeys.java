package com.ironsource.adqualitysdk.sdk.bridge;

public final class JsonKeys {
    // The key is one of the hidden strings whose table is stripped: it stays empty.
    public static final String STRIPPED_KEY = "";

    private JsonKeys() {
    }
}
