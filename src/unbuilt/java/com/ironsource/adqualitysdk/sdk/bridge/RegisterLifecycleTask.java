/*
 * Runs on the main handler and adds the ticker's lifecycle callbacks to ActivityTracker. It then
 * posts a task so that listeners added before setup begin dispatching.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class RegisterLifecycleTask extends Task2 {
    public final LifecycleSetupTask setup;

    public RegisterLifecycleTask(LifecycleSetupTask setup) {
        this.setup = setup;
    }

    @Override
    public final void runTask() {
        ActivityTracker.getInstance().addCallbacks(FrameTicker.getLifecycleCallbacks(setup.ticker));
        TaskExecutor.post(new ScheduleAfterRegisterTask(this));
    }

}
