/*
 * On activity pause, posts a ClearScheduledTask for the ticker, which ends the dispatch loop at
 * its next frame.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class PauseTask extends Task2 {
    public ActivityLifecycleListener listener;

    public PauseTask(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public final void runTask() {
        TaskExecutor.post(new ClearScheduledTask(listener.setup.ticker));
    }

}
