/*
 * Callback interface with a single method, onFinish, that takes no arguments.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public interface Finishable { void onFinish(); }
