package com.ironsource.adqualitysdk.sdk.bridge;

// Class ResetThenStopTask: resets the reconnect manager, then marks it as not running.
public final class ResetThenStopTask extends Task2 {

    public ReconnectSession owner;

    // Stores the reconnect session.
    public ResetThenStopTask(ReconnectSession session) {
        this.owner = session;
    }

    @Override
    public final void execute() {
        // Resets the manager first, then marks it as not running.
        owner.manager.reset();
        ReconnectManager.setRunning(owner.manager, false);

    }

}
