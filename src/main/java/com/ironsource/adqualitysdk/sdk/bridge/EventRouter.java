/*
 * Declares a single no-argument execute() action for callers to run.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public interface EventRouter {
    void execute();
}
