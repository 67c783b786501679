/*
 * Callback that receives a single string message through onMessage.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public interface MessageCallback {
    void onMessage(String message);
}
