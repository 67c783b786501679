/*
 * Installs activity lifecycle tracking once per ticker. The null check turns repeated start calls
 * into no-ops, and the registration itself is posted to the main-thread handler.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class LifecycleSetupTask extends Task2 {
    public final FrameTicker ticker;

    public LifecycleSetupTask(FrameTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public final void runTask() {
        if (FrameTicker.getLifecycleCallbacks(ticker) == null) {
            FrameTicker.setLifecycleCallbacks(ticker, new ActivityLifecycleListener(this));
            FrameTicker.getHandler(ticker).post(new RegisterLifecycleTask(this));
        }
    }
}
