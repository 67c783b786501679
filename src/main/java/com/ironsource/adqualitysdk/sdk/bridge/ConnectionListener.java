package com.ironsource.adqualitysdk.sdk.bridge;

// Told once the network is back.
public interface ConnectionListener {
    void execute();
}
