/*
 * On activity resume, calls schedule, which does nothing if a loop is already running or no
 * listeners are pending.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class ResumeTask extends Task2 {
    public ActivityLifecycleListener listener;

    public ResumeTask(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public final void runTask() {
        FrameTicker.schedule(listener.setup.ticker);
    }
}
