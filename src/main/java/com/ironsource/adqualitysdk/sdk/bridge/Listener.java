package com.ironsource.adqualitysdk.sdk.bridge;

public interface Listener
{
    void onEvent();
}
