package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Single-method callback that receives one String result.
 */
public interface StringCallback
{
    void onResult(final String p0);
}
