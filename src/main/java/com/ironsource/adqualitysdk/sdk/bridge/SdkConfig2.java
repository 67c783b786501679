package com.ironsource.adqualitysdk.sdk.bridge;

public final class SdkConfig2 {
    // The seed of the storage cipher is stripped like the key tables: empty.
    public static final String cipherSeed = "";

    private SdkConfig2() {
    }
}
