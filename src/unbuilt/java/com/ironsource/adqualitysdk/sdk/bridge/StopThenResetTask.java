package com.ironsource.adqualitysdk.sdk.bridge;

// Class StopThenResetTask: marks the reconnect manager as not running, then resets it.
public final class StopThenResetTask extends Task2 {

    public ReconnectSession owner;

    // Stores the reconnect session.
    public StopThenResetTask(ReconnectSession session) {
        this.owner = session;
    }

    @Override
    public final void execute() {
        // Marks the manager as not running before resetting it.

        ReconnectManager.setRunning(owner.manager, false);
        owner.manager.reset();

    }

}
