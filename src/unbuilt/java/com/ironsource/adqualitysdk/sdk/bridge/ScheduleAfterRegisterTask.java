/*
 * After lifecycle registration, starts dispatch for listeners already pending. schedule ignores
 * the call if a loop is already running.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class ScheduleAfterRegisterTask extends Task2 {
    public RegisterLifecycleTask register;

    public ScheduleAfterRegisterTask(RegisterLifecycleTask register) {
        this.register = register;
    }

    @Override
    public final void runTask() {
        FrameTicker.schedule(register.setup.ticker);
    }
}
