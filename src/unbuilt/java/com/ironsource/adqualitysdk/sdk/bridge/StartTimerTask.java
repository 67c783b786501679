package com.ironsource.adqualitysdk.sdk.bridge;

// Class StartTimerTask: marks the reconnect manager as running and starts its timer.
public final class StartTimerTask extends Task2 {

    public ReconnectSession owner;

    // Stores the reconnect session.
    public StartTimerTask(ReconnectSession session) {
        this.owner = session;
    }

    @Override
    public final void execute() {
        // Marks the owned reconnect manager as started and starts its reconnect timer.

        ReconnectManager.setRunning(owner.manager, true);
        owner.manager.startTimer();

    }

}
